/*
 * Shows the user's profile page: a header with name, organisation and coin count, plus a set of
 * rows whose clicks all go to one MyInfomationClickListener. The header values come from the
 * shared CoreData profile, filled once in init and again whenever a profile broadcast arrives. The
 * header is sized from the screen width, and a nonzero VIP level switches the header image. Update
 * checks act on a status the fragment's core data already holds.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

public class MyInfomationActivity extends ActivityBase {
	public static void show(Context ctx){
		 Intent it = new Intent(ctx, MyInfomationActivity.class);
		 ctx.startActivity(it);
	}
	
	MyInfomationFragemnt fg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared title bar is hidden; the fragment's own mine_title view serves as the header.
		titleGroup.setVisibility(View.GONE);
		if(fg == null)
			fg = new MyInfomationFragemnt();
		loadFragment(fg);
	}
	public static class MyInfomationFragemnt extends FragmentBase{
		View mine_about_us_layout;
		View mine_cor_chedui_layout;
		View mine_check_update_layout;
		View mine_cor_huodai_layout;
		View mine_cor_zhuaxian_layout;
		View mine_invite_friends_layout;
		View mine_history_order_layout;
		View mine_info_layout;
		View mine_exchange_layout;
		ImageView mine_exchange_btn;
		View mine_title;
		TextView mibi_count;
		TextView mine_name;
		TextView mine_org_name;
		ImageView mine_info_img;
		/**
		 * One listener instance is shared by every clickable view set up in init and dispatches on
		 * the view ID.
		 */
		View.OnClickListener listener = new MyInfomationClickListener(this);
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_mine);
			init(savedInstanceState);
			return rootView;
		}
		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			mine_about_us_layout = rootView.findViewById(R.id.mine_about_us_layout);
			mine_exchange_layout=rootView.findViewById(R.id.mine_exchange_layout);
			mine_title = rootView.findViewById(R.id.mine_title);
			mine_check_update_layout = rootView.findViewById(R.id.mine_check_update_layout);
			mine_cor_chedui_layout = rootView.findViewById(R.id.mine_cor_chedui_layout);
			mine_cor_huodai_layout = rootView.findViewById(R.id.mine_cor_huodai_layout);
			mine_cor_zhuaxian_layout = rootView.findViewById(R.id.mine_cor_zhuaxian_layout);
			mine_history_order_layout = rootView.findViewById(R.id.mine_history_order_layout);
			mine_info_layout = rootView.findViewById(R.id.mine_info_layout);
			mine_invite_friends_layout = rootView.findViewById(R.id.mine_invite_friends_layout);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			mine_name = (TextView) rootView.findViewById(R.id.mine_name);
			mine_org_name = (TextView) rootView.findViewById(R.id.mine_org_name);
			mine_exchange_btn = (ImageView) rootView.findViewById(R.id.mine_exchange_btn);
			mine_info_img = (ImageView) rootView.findViewById(R.id.mine_info_img);
			Profile.ProfileData profileData = CoreData.sharedInstance().getProfileData();
			// A null profile or VIP level 0 keeps the default header image.
			if(profileData != null && profileData.getVip_level() != 0){
				mine_info_img.setImageResource(R.drawable.header_vip);
			}
			// The header keeps a 640:310 aspect ratio using integer division, e.g. a width of 1080
			// gives a height of 1080*310/640 = 523.
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams lpViewFlow=new LinearLayout.LayoutParams(w, w * 310 / 640);
			mine_title.setLayoutParams(lpViewFlow);
			mine_about_us_layout.setOnClickListener(listener);
			mine_check_update_layout.setOnClickListener(listener);
			mine_cor_chedui_layout.setOnClickListener(listener);
			mine_cor_huodai_layout.setOnClickListener(listener);
			mine_cor_zhuaxian_layout.setOnClickListener(listener);
			mine_history_order_layout.setOnClickListener(listener);
			mine_info_layout.setOnClickListener(listener);
			mine_invite_friends_layout.setOnClickListener(listener);
			mine_info_img.setOnClickListener(listener);
			mine_exchange_btn.setOnClickListener(listener);
			mine_exchange_layout.setOnClickListener(listener);
			// Fills the header from whatever profile is cached now; later changes arrive through
			// the broadcast handler.
			onProfile();
		}
		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			// Only the profile action refreshes the header; every action is still passed on to the
			// base class.
			if(intent.getAction().equals("com.evbefen.xiaomi.profile")){
				onProfile();
			}
			super.onBroadcastReceiverListener(context, intent);
		}
		/**
		 * If no profile is cached yet, the text views keep their previous contents; the coin count
		 * is shown with the 个 counter suffix.
		 */
		void onProfile(){
			if(CoreData.sharedInstance().getProfileData() != null){
				mibi_count.setText(CoreData.sharedInstance().getProfileData().getMibi_count()+"个");
				mine_org_name.setText(CoreData.sharedInstance().getProfileData().getOrg_name());
				mine_name.setText(CoreData.sharedInstance().getProfileData().getUser_name());
			}
		}
		/**
		 * Status 0 opens the activity's update prompt, 1 shows a toast that the app is already
		 * current, and any other value does nothing.
		 */
		void showUpdateDialog() {
			int status = coreData.getUpdateStatus();
			switch(status){
			case 0:
				this.getMyActivity().showUpdate();
				break;
			case 1:
				AppUtil.toast(this.getMyActivity(), "当前已是最新版本");
				break;
			}
		}
	}
}
