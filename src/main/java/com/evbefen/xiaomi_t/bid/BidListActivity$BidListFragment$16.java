package com.evbefen.xiaomi_t.bid;

import com.evbefen.xiaomi.base.FragmentBase;

/**
 * Callback for a request whose result is not used; success and failure both do nothing.
 */
class BidListActivity$BidListFragment$16 implements FragmentBase.OnHttpResult  
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$16(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) 
	{
		//只需调用即可
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) 
	{

	}
}
