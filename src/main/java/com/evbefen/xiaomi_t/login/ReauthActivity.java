/*
 * Runs the re-review screen where the user supplies two certificate photos: a driving licence
 * photo and a vehicle front photo. The activity builds the title bar and hosts
 * AuthUpPhotoFragment. Its skip button sends a synchronous local broadcast, which the fragment
 * handles in onBroadcastReceiverListener. The fragment keeps the two photo paths and the flag,
 * filling them from a profile broadcast, from AuthGetPhotoActivity results or from saved state.
 * submit then posts AuthUpPhoto either as a skip or, once both paths are set, as completion; a
 * static field exposes the live activity between onCreate and onDestroy.
 */
package com.evbefen.xiaomi_t.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.AuthUpPhoto;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

/**
 * 重新审核上传照片
 * 
 */
public class ReauthActivity extends ActivityBase {


	public static String TAG = "ReauthActivity";

	/**
	 * Request codes for AuthGetPhotoActivity; the same value is also sent as the requestCode
	 * extra, and onActivityResult uses it to pick which path field receives the result.
	 */
	public static final int TO_SELECT_PHOTO_CERT1 = 400;// 行驶照片
	public static final int TO_SELECT_PHOTO_CERT2 = 500;// 车辆照片

	/**
	 * Request types passed to submit and AuthUpPhoto: JUMP skips the photo check, COMPLETE
	 * requires both photos first.
	 */
	public static final int JUMP = 0;
	public static final int COMPLETE = 1;

	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before any instance is created and
	 * after the last one is destroyed.
	 */
	private static ReauthActivity reauthActivity = null;

	Profile.ProfileData profileData;// 不用
	AuthUpPhotoFragment fg;
	boolean flag;
	
	public static ReauthActivity getReauthActivity() {
		return reauthActivity;
	}
	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it; no flag extra is sent,
	 * so the fragment's flag stays false.
	 */
	public static void show(Context cx) {
		Intent it = new Intent(cx, ReauthActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cx.startActivity(it);
	}
	
	/**
	 * Carries flag as an extra but not FLAG_ACTIVITY_NEW_TASK, which Android needs when cx is not
	 * an Activity.
	 */
	public static void show(Context cx, boolean flag) {
		Intent it = new Intent(cx, ReauthActivity.class);
		it.putExtra("flag", flag);
		cx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		reauthActivity = this;
		addMyNavTitle("身份验证", "跳过", rightListener);
		// Only on a fresh start is the fragment created and given flag; after recreation the
		// fragment takes flag back from its saved state in init.
		if (savedInstanceState == null) {
			Log.v(TAG, "onCreate:savedInstanceState");
			if(fg==null){
				fg= new AuthUpPhotoFragment();			
			}
					
			loadFragment(fg);

			flag=getIntent().getBooleanExtra("flag", false);
			fg.flag=flag;
		}
	}
	OnClickListener rightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sent synchronously, so any receiver for this action runs before onClick returns.
			Intent it = new Intent();
			it.setAction("com.evbefen.xiaomi.jump");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcastSync(it);
		}
	};
	
	/**
	 * 公用的标题
	 */
	public void addMyNavTitle(String title, String btnTitle,
			OnClickListener listener) {
		// Inflated without a parent and then added to titleGroup with MATCH_PARENT sizes,
		// replacing whatever title view was there.
		ViewGroup titleLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_common, null);
		ImageView left = (ImageView) titleLayout
				.findViewById(R.id.title_left_image);
		TextView right = (TextView) titleLayout
				.findViewById(R.id.title_right_text);
		TextView textView = (TextView) titleLayout.findViewById(R.id.title_text);

		textView.setText(title);
		right.setVisibility(View.VISIBLE);
		right.setText(btnTitle);

		right.setOnClickListener(listener);
		// The back image returns to IndexActivity rather than to the previous screen.
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				IndexActivity.show(ReauthActivity.this);
				finish();

			}
		});
		titleGroup.removeAllViews();
		titleGroup.addView(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static class AuthUpPhotoFragment extends FragmentBase {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						AuthGetPhotoActivity.class);
				switch (v.getId()) {
				case R.id.btn_submit:// 提交
					submit(COMPLETE);
					break;
				// The right cell picks the driving licence photo (CERT1, stored in picPath_card);
				// the left cell picks the vehicle front photo (CERT2, stored in picPath_door).
				case R.id.cell_right:
					intent.putExtra("requestCode", TO_SELECT_PHOTO_CERT1);
					startActivityForResult(intent, TO_SELECT_PHOTO_CERT1);
					break;
				case R.id.cell_left:
					intent.putExtra("requestCode", TO_SELECT_PHOTO_CERT2);
					startActivityForResult(intent, TO_SELECT_PHOTO_CERT2);
					break;
				}
			}
		};

		TextView auth_right_photo_txt, auth_left_photo_txt, xiaomi_note;// 提示信息
		ImageView auth_right_photo_img, auth_left_photo_img;// 行驶证照片、车头照片
		TextView btn_submit;// 完成
		View cell_right, cell_left;

		String picPath_card;// 行驶证路径
		String picPath_door;// 车头照片
		boolean flag;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_auth_up_photo);
			init(savedInstanceState);
			return rootView;
		}

		Bundle map;

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			Log.v(TAG, "init");
			Log.v(TAG, "picPath_card"+picPath_card);
			Log.v(TAG, "picPath_door"+picPath_door);
			auth_left_photo_txt = (TextView)rootView.findViewById(R.id.auth_left_photo_txt);
			auth_left_photo_img = (ImageView)rootView.findViewById(R.id.auth_left_photo_img);
			auth_right_photo_txt = (TextView)rootView.findViewById(R.id.auth_right_photo_txt);
			auth_right_photo_img = (ImageView)rootView.findViewById(R.id.auth_right_photo_img);
			xiaomi_note = (TextView)rootView.findViewById(R.id.xiaomi_note);
			btn_submit=(TextView)rootView.findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(listener);
			cell_right=rootView.findViewById(R.id.cell_right);
			cell_left=rootView.findViewById(R.id.cell_left);
			cell_right.setOnClickListener(listener);
			cell_left.setOnClickListener(listener);
			// The profile is fetched only on a fresh start with flag false; its result arrives as
			// the profile broadcast handled below, which fills both paths.
			if(savedInstanceState==null&&!flag){
				CoreData.sharedInstance().requestProfile();
			}
			// Restored paths are local files chosen earlier or the profile's image addresses, and
			// initCertFilePhoto shows both.
			if(savedInstanceState!=null){

				picPath_card=savedInstanceState.getString("picPath_card");//行驶证路径
				picPath_door=savedInstanceState.getString("picPath_door");//车头照片路径
				flag=savedInstanceState.getBoolean("flag");
				initCertFilePhoto();
				Log.v(TAG, "init");
				Log.v(TAG, "picPath_card"+picPath_card);
				Log.v(TAG, "picPath_door"+picPath_door);
			}
			xiaomi_note.setText(getResources().getString(R.string.xiaomi_note_siji));
			auth_right_photo_txt.setText("行驶证照片");
			auth_left_photo_txt.setText("车头照片");
			if (coreData.getProfileData() != null) {
				xiaomi_note.setText(getResources().getString(R.string.xiaomi_note_siji));
			auth_right_photo_txt.setText("行驶证照片");
			auth_left_photo_txt.setText("车头照片");
			}
			


			
		}
		public void toJump(){
			
		}
		@Override
		protected void onBroadcastReceiverListener(Context context,
					Intent intent) {
				super.onBroadcastReceiverListener(context, intent);
				if ("com.evbefen.xiaomi.profile".equals(intent.getAction())) {
					if (coreData.getProfileData() != null) {
						picPath_card = coreData.getProfileData().getCertimg1();
						picPath_door = coreData.getProfileData().getCertimg2();
				
						initCertPhoto();
					}
				}
				// The skip button's broadcast: with flag set, the skip is reported to the server
				// through submit(JUMP) and the screen closes only on success; otherwise it goes
				// straight to IndexActivity.
				if ("com.evbefen.xiaomi.jump".equals(intent.getAction())) {
					if(flag){
						submit(JUMP);
					}else{
						IndexActivity.show(getActivity());
						getActivity().finish();
					}
			}
		}
		void initCertFilePhoto() {

			if (!TextUtils.isEmpty(picPath_card)) {
				auth_right_photo_img.setVisibility(View.VISIBLE);
				auth_right_photo_txt.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
								(picPath_card.contains("://") ? "" : "file://") + picPath_card, auth_right_photo_img);
			} else {
				auth_right_photo_img.setVisibility(View.GONE);
				auth_right_photo_txt.setVisibility(View.VISIBLE);

			}
			if (!TextUtils.isEmpty(picPath_door)) {
				auth_left_photo_img.setVisibility(View.VISIBLE);
				auth_left_photo_txt.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
										(picPath_door.contains("://") ? "" : "file://") + picPath_door,
										auth_left_photo_img);
			} else {
				auth_left_photo_img.setVisibility(View.GONE);
				auth_left_photo_txt.setVisibility(View.VISIBLE);

			}


		}

		/**
		 * Same show-or-hide rule as initCertFilePhoto, but passes the paths unchanged, so it suits
		 * values that already carry a scheme.
		 */
		void initCertPhoto() {
			if (!TextUtils.isEmpty(picPath_card)) {
						auth_right_photo_img.setVisibility(View.VISIBLE);
						auth_right_photo_txt.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(picPath_card,
								auth_right_photo_img);
					} else {
						auth_right_photo_img.setVisibility(View.GONE);
						auth_right_photo_txt.setVisibility(View.VISIBLE);

					}
			if (!TextUtils.isEmpty(picPath_door)) {
						auth_left_photo_img.setVisibility(View.VISIBLE);
						auth_left_photo_txt.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(picPath_door,
								auth_left_photo_img);
					} else {
						auth_left_photo_img.setVisibility(View.GONE);
						auth_left_photo_txt.setVisibility(View.VISIBLE);

					}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			Log.v(TAG, "onSaveInstanceState");
			Log.v(TAG, "picPath_card"+picPath_card);
			Log.v(TAG, "picPath_door"+picPath_door);
			// Keys must match the ones init reads back; flag is saved too so a recreated fragment
			// keeps its skip behaviour.
			map = new Bundle();
			map.putString("picPath_card", picPath_card);//行驶证路径
			map.putString("picPath_door", picPath_door);//车头照片路径
			map.putBoolean("flag", flag);
			outState.putAll(map);
		}

		public void submit(final int requestType) {
			
			// Only COMPLETE checks the photos; the licence is checked first, so with both missing
			// only its toast shows and no request is sent.
			if(requestType==COMPLETE){
				if(TextUtils.isEmpty(picPath_card)){
					toast("请上传行驶证照片");
					return;
				}
				if(TextUtils.isEmpty(picPath_door)){
					toast("请上传车头照片");
					return;
				}

			}
			AuthUpPhoto req = new AuthUpPhoto(requestType);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The response can arrive after the fragment has left its activity, in which
					// case nothing is done.
					if(getActivity()!=null){
						if (requestType == JUMP) {
							IndexActivity.show(getActivity());
							getActivity().finish();
						}
					else {
							// A COMPLETE success is expected to carry session data; if it is null
							// the screen stays open.
							AuthSmsCode.SessionData session = (AuthSmsCode.SessionData) data;
							if (session != null) {
								// Drops the cached profile before storing the new session, then
								// broadcasts exit and lets VerifyMobileActivity route by the new
								// user status.
								coreData.setProfileData(null);
								coreData.setSession(session);
								sendBroadcast("com.evbefen.xiaomi_t.exit");
								VerifyMobileActivity.handleNewSession(getActivity(),
										session.getUser_status());
								getActivity().finish();
						
								}
					}
					}
					
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}

			});
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// A null data intent, or a result other than RESULT_OK, leaves both paths and images
			// as they were.
			if (data != null) {
				if (resultCode == Activity.RESULT_OK
						 && requestCode == TO_SELECT_PHOTO_CERT1) {// 选择行驶证
					picPath_card = data.getStringExtra("photo_path");
					auth_right_photo_img.setVisibility(View.VISIBLE);
					auth_right_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_card,
							auth_right_photo_img);

				}
				if (resultCode == Activity.RESULT_OK
						 && requestCode == TO_SELECT_PHOTO_CERT2) {// 选择车头
					picPath_door = data.getStringExtra("photo_path");
					auth_left_photo_img.setVisibility(View.VISIBLE);
					auth_left_photo_txt.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + picPath_door,
							auth_left_photo_img);

				}
				Log.v(TAG, "onActivityResult");
				Log.v(TAG, "picPath_card"+picPath_card);
				Log.v(TAG, "picPath_door"+picPath_door);
				Log.v(TAG, "requestCode"+requestCode);
			}

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not erase a newer one.
		if (reauthActivity == this)
			reauthActivity = null;
		
	}
}
