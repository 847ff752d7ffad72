package com.evbefen.xiaomi_t.bid;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.base.FragmentBase;

//////////////////////// 已提交的订单最近的状态 ////////////////////////////
class BidListActivity$BidListFragment$14 implements FragmentBase.OnHttpResult  
{
	final BidListActivity.BidListFragment fragment;
	
	BidListActivity$BidListFragment$14(BidListActivity.BidListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) 
	{
		// The returned status arrives as a JSONObject; a failure only shows a toast and leaves the
		// list unchanged.
		fragment.onOrderStatus((JSONObject)data);
	}
	
	@Override
	public void OnHttpFailure(int statusCode, String content) 
	{
		fragment.showToast(content);
	}
}
