package com.evbefen.xiaomi_t.bid;

import android.view.View;

class BidListActivity$BidListFragment$7 implements View.OnClickListener
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$7(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Click handler that does nothing when tapped.
	 */
	@Override
	public void onClick(View v) 
	{
	}
}
