package com.evbefen.xiaomi_t.bid;

import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.FirmInfo;
import com.evbefen.xiaomi.util.AppUtil;

//////////////////////// 竞标结果 ////////////////////////////
class BidListActivity$BidListFragment$13 implements FragmentBase.OnHttpResult  
{
	final BidListActivity.BidListFragment fragment;
	private final int offerId;
	
	BidListActivity$BidListFragment$13(BidListActivity.BidListFragment fragment, int offerId)
	{
		this.fragment = fragment;
		this.offerId = offerId;
	}

	@Override
	public void OnHttpSuccess(int statusCode, Object data) 
	{
		// An offerId of 0 is an ordinary bid and passes the returned FirmInfoData on. Any other id
		// confirms a reserved order and closes the activity.
		if(offerId == 0)//竞标
			fragment.onBid((FirmInfo.FirmInfoData)data);
		else//预约单确认接单
		{
			fragment.getActivity().finish();
			
			AppUtil.toast("接单成功");
		}
	}

	@Override
	public void OnHttpFailure(int statusCode, String content) 
	{
		fragment.showToast(content);
	}
}
