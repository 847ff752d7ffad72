package com.evbefen.xiaomi_t.bid;

import android.view.View;
import android.widget.AdapterView;

import com.evbefen.xiaomi.protocol.BidOrders;

class BidListActivity$BidListFragment$6 implements AdapterView.OnItemClickListener
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$6(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		BidOrders.BidOrder bidOrder = fragment.adapter.getItem(position - fragment.list_view.getHeaderViewsCount());//注意：列表前面有headerView
		
		// Only orders with status -1 open the detail page; other taps do nothing.
		if(bidOrder.getOrder_status() == -1)
			BidDetailActivity.show(fragment.getActivity(), bidOrder);
	}
}
