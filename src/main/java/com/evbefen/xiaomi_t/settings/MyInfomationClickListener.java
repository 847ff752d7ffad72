/*
 * Dispatches clicks from the profile page's rows by view ID, opening the matching screen or asking
 * the user to log in first.
 */
package com.evbefen.xiaomi_t.settings;

import android.view.View;

import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.bid.RunningTruckActivity;
import com.evbefen.xiaomi_t.settings.MyInfomationActivity.MyInfomationFragemnt;

class MyInfomationClickListener implements View.OnClickListener{
	final MyInfomationFragemnt fragment;

	MyInfomationClickListener(MyInfomationFragemnt fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The exchange button and the exchange row open the same coin screen.
		case R.id.mine_exchange_btn:
			MyMibiActivity.show(fragment.getActivity());
			break;
		//我的个人信息
		case R.id.mine_info_img:
			// The header image and the info row share this gate: only an authorised user reaches
			// the info screen, and others get the login dialog.
			if(fragment.isAuthorized()){
				MyInfoActivity.show(fragment.getActivity());
			}else{
				fragment.showNeedLoginDialog(false);
			}
			break;
		case R.id.mine_info_layout:
			if(fragment.isAuthorized()){
				MyInfoActivity.show(fragment.getActivity());
			}else{
				fragment.showNeedLoginDialog(false);
			}
			break;
		case R.id.mine_exchange_layout:
			MyMibiActivity.show(fragment.getActivity());
			break;
			//我的历史订单
		case R.id.mine_history_order_layout:
				RunningTruckActivity.showHistory(fragment.getActivity(), RunningTruckActivity.HISTORY_ORDERS,0);
			break;
			//邀请朋友
		case R.id.mine_invite_friends_layout:
			// This row checks for a cached profile rather than isAuthorized, so a missing profile
			// alone triggers the login dialog.
			if(fragment.coreData.getProfileData() == null){
				fragment.showNeedLoginDialog(false);
			}else{
				InviteFriendsActivity.show(fragment.getActivity());
			}
			break;
			//检查更新
		case R.id.mine_check_update_layout:
			fragment.showUpdateDialog();
			break;
			//关于我们
		case R.id.mine_about_us_layout:
			AboutActivity.show(fragment.getActivity());
			break;
		}
	}
}
