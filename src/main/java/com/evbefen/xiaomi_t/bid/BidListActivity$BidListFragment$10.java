package com.evbefen.xiaomi_t.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.BidOrders;

//////////////////////// http ////////////////////////////
class BidListActivity$BidListFragment$10 implements FragmentBase.OnHttpResult  
{
	/**
	 * Callback for the bid list request; a successful load shows the fragment and then starts its
	 * animation.
	 */
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$10(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) 
	{
		fragment.onBidList((BidOrders.BidOrdersData)data);
		fragment.showMe();
		fragment.startAnimation();
	}

	@Override
	public void OnHttpFailure(int statusCode, String content) 
	{
		fragment.showToast(content);
		// Rows already shown stay on failure; the error view appears only when nothing has been
		// loaded.
		if(fragment.adapter.getCount() == 0)
			fragment.showNetDataError();
	}
}
