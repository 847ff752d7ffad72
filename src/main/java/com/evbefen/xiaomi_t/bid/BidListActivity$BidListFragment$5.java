package com.evbefen.xiaomi_t.bid;

import android.view.View;

class BidListActivity$BidListFragment$5 implements View.OnClickListener  
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$5(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) 
	{
		// A tap requests the filtered order list again.
		fragment.requestFilteredOrder();
	}
}
