package com.evbefen.xiaomi_t.bid;

import android.text.TextUtils;
import android.view.View;

import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi_t.common.WebActivity;

///////////////////////// 系统视图点击事件 ///////////////////////////
class BidListActivity$BidListFragment$12 implements View.OnClickListener 
{
	final BidListActivity.BidListFragment fragment;
	private final SysViews.SysViewsItem item;
	
	BidListActivity$BidListFragment$12(BidListActivity.BidListFragment fragment, SysViews.SysViewsItem item)
	{
		this.fragment = fragment;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) 
	{
		// A banner without a content link does nothing when tapped; otherwise the link opens in
		// WebActivity.
		if(!TextUtils.isEmpty(item.getContent_link()))
			WebActivity.show(fragment.getActivity(), item.getContent_link(), false);
	}
}
