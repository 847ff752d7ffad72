package com.evbefen.xiaomi_t.bid;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.SoundUtil;

import org.apache.http.Header;

class BidListActivity$BidListFragment$11 extends AsyncHttpResponseHandler  
{
	final BidListActivity.BidListFragment fragment;
	private final int newstatus;
	
	BidListActivity$BidListFragment$11(BidListActivity.BidListFragment fragment, int newstatus)
	{
		this.fragment = fragment;
		this.newstatus = newstatus;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) 
	{
		fragment.hideLoading();
		
		// The stored status and the button change only after the server accepts newstatus; a
		// failure leaves both unchanged.
		fragment.coreData.setProfileNotifyStatus(newstatus);
		fragment.updateListenOrderButton(newstatus);
		
		// A status of 0 plays the close sound; any other value plays the open sound.
		if(newstatus == 0)
			SoundUtil.playClosePushSound();
		else
			SoundUtil.playOpenPushSound();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) 
	{
		String content = AppUtil.bytesToString(bytes, getCharset());
		
		fragment.hideLoading();
		
		fragment.showToast(content);
	}
}
