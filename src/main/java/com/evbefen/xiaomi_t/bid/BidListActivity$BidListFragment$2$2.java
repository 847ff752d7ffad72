package com.evbefen.xiaomi_t.bid;

import android.view.View;

import com.evbefen.xiaomi.protocol.BidOrders;

class BidListActivity$BidListFragment$2$2 implements View.OnClickListener
{
	final BidListActivity$BidListFragment$2 outer;
	
	BidListActivity$BidListFragment$2$2(BidListActivity$BidListFragment$2 o)
	{
		outer = o;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The tag holds the row's BidOrder; offerId 0 makes this an ordinary bid.
		BidOrders.BidOrder order = (BidOrders.BidOrder)v.getTag();

		//抢单状态，为1才能点击
		if(order.getOrder_status() == 1)
			outer.fragment.requestBid(order, 0);
	}
}
