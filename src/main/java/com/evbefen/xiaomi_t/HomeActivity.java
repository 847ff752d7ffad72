package com.evbefen.xiaomi_t;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.OpenLocateDialogUtils;
import com.evbefen.xiaomi.protocol.ApplyCellLocate;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi.view.ViewFlow;
import com.evbefen.xiaomi_t.bargain.ReleaseCargoActivity;
import com.evbefen.xiaomi_t.bargain.ReleaseRecordsActivity;
import com.evbefen.xiaomi_t.bargain.SellListActivity;
import com.evbefen.xiaomi_t.bid.BidListActivity;
import com.evbefen.xiaomi_t.bid.HasBidListActivity;
import com.evbefen.xiaomi_t.bid.RunningTruckActivity;
import com.evbefen.xiaomi_t.common.BannerAdapter;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.login.ReauthActivity;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;
import com.evbefen.xiaomi_t.settings.InviteFriendsActivity;
import com.evbefen.xiaomi_t.settings.MyMibiActivity;

import java.util.ArrayList;

public class HomeActivity extends ActivityBase {

	HomeFragment fg;
	static HomeActivity homeActivity;

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, HomeActivity.class);
		ctx.startActivity(it);
	}
	
	public static  HomeActivity getHomeActivity(){
		return homeActivity;
	}
	
	@Override
	protected void onDestroy() {
		homeActivity = null;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle for getHomeActivity. It is cleared in onDestroy, so callers get null once
		// the activity is gone.
		homeActivity = this;
		this.titleGroup.setVisibility(View.GONE);
		if (fg == null) {
			fg = new HomeFragment();
		}
		loadFragment(fg);
	}

	public static class HomeFragment extends FragmentBase {

		ViewFlow view_flow;
		LinearLayout indicator;
		BannerAdapter bannerAdapter;
		View today_truck_view,use_truck_view,invite_friend;
		View cha_wei_zhang,on_the_way_truck_view;
		View request_cargo,my_broadcast,special_offer_view;
		TextView to_use_count_view,on_the_way_count_view;
		TextView user_status_tip;
		View layout,viewflow_layout,my_mibi;
		boolean isFirstProfile = true;
		
		boolean isNewestProfile;//是否是最新的个人信息

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			this.setContentView(R.layout.fragment_home);

			// Sizing runs first and needs rootView, so both calls must follow setContentView.
			init(savedInstanceState);
			init();
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Integer math, multiplied before dividing so precision is kept: a 720 px wide display
			// gives (720 - 36) * 800 / 676 = 809 px of height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (w - 36)*800 / 676);
			layout = rootView.findViewById(R.id.layout);
			viewflow_layout = rootView.findViewById(R.id.viewflow_layout);
			layout.setLayoutParams(layoutParams);
			
			// Banner area keeps a 640:282 ratio to the full display width, so a 720 px display
			// gives 720 * 282 / 640 = 317 px.
			LinearLayout.LayoutParams lpViewFlow = new LinearLayout.LayoutParams(w,w*282/640);
			viewflow_layout.setLayoutParams(lpViewFlow);
		}

		public void init() {
			view_flow = (ViewFlow) rootView.findViewById(R.id.view_flow);
			indicator = (LinearLayout) rootView.findViewById(R.id.indicator);
			today_truck_view = rootView.findViewById(R.id.today_truck_view);
			on_the_way_truck_view = rootView.findViewById(R.id.on_the_way_truck_view);
			use_truck_view = rootView.findViewById(R.id.use_truck_view);
			to_use_count_view = (TextView) rootView.findViewById(R.id.to_use_count_view);
			on_the_way_count_view = (TextView) rootView.findViewById(R.id.on_the_way_count_view);
			invite_friend = rootView.findViewById(R.id.invite_friend);
			my_mibi =  rootView.findViewById(R.id.my_mibi);
			user_status_tip = (TextView) rootView.findViewById(R.id.user_status_tip);
			cha_wei_zhang = rootView.findViewById(R.id.cha_wei_zhang);
			request_cargo = rootView.findViewById(R.id.request_cargo);
			my_broadcast = rootView.findViewById(R.id.my_broadcast);
			special_offer_view = rootView.findViewById(R.id.special_offer_view);

			viewflow_layout.setOnClickListener(listener);
			today_truck_view.setOnClickListener(listener);
			on_the_way_truck_view.setOnClickListener(listener);
			use_truck_view.setOnClickListener(listener);
			my_mibi.setOnClickListener(listener);
			invite_friend.setOnClickListener(listener);
			cha_wei_zhang.setOnClickListener(listener);
			user_status_tip.setOnClickListener(listener);
			my_broadcast.setOnClickListener(listener);
			request_cargo.setOnClickListener(listener);
			special_offer_view.setOnClickListener(listener);

			today_truck_view.setOnTouchListener(touchListener);
			on_the_way_truck_view.setOnTouchListener(touchListener);
			use_truck_view.setOnTouchListener(touchListener);
			my_mibi.setOnTouchListener(touchListener);
			invite_friend.setOnTouchListener(touchListener);
			cha_wei_zhang.setOnTouchListener(touchListener);
			user_status_tip.setOnTouchListener(touchListener);
			my_broadcast.setOnTouchListener(touchListener);
			request_cargo.setOnTouchListener(touchListener);
			special_offer_view.setOnTouchListener(touchListener);

			onProfile();

			// 广告栏显示
			if (coreData.getProfileData() == null && coreData.getSession() == null) {
				requestBanner();
			}
			CoreApp.sharedInstance().threadReadPhoneBook();
		}
		
		
		// 显示定位提示框
		void showLocateDialog() {
			if( !XMConfig.cellApply()  || coreData.getProfileData() == null)
				return;
			SharedPreferences preferences = getActivity().getSharedPreferences("date", Context.MODE_PRIVATE);
			String date = preferences.getString("day", "");
			// Runs in two passes. With a stale profile it only sets isNewestProfile and requests a
			// fresh profile. The profile broadcast then calls back here, and the second pass
			// applies with the fresh data.
			boolean flag = DateUtil.isByFiveDaysFromNow(date);
			if(flag){
				if(isNewestProfile){
					String icons = coreData.getProfileData().getIcons();
					if(icons!=null){
						if(!icons.contains("定")){
							applyCellLocate();
						}
					}else{
						applyCellLocate();
					}
					// The day is stamped only on the fresh-profile pass, whether or not a request
					// went out. Until then the five-day check keeps passing and the profile keeps
					// being refetched.
					preferences.edit().putString("day", DateUtil.getCurTime()).commit();
					isNewestProfile = false;
				}else{
					isNewestProfile = true;
					coreData.requestProfile();
				}
			}
		}
		
		public void applyCellLocate(){
			ApplyCellLocate req = new ApplyCellLocate(0, coreData.getProfileData().getPhone());
			httpRequest(req,new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object object) {
					OpenLocateDialogUtils locateDialogUtils = new OpenLocateDialogUtils(getActivity(), getFragmentManager());
					locateDialogUtils.showOpenLocateDialog();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
				}
			}, false);
		}

		@Override
		public void onResume() {
			super.onResume();
			showLocateDialog();
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			if (intent.getAction().equals("com.evbefen.xiaomi.profile")) {
				onProfile();
				// Only re-enters the locate check when showLocateDialog is waiting on a profile it
				// requested. Ordinary profile updates do not trigger it.
				if(isNewestProfile){
					showLocateDialog();
				}
			}
			super.onBroadcastReceiverListener(context, intent);
		}

		View.OnTouchListener touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Loaded on every touch event but used only on ACTION_DOWN. Any other event clears
				// the animation, so a drag cancels the pressed look.
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					animation.setFillAfter(true);
					v.startAnimation(animation);
					break;

				case MotionEvent.ACTION_UP:
					v.clearAnimation();
					v.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					v.clearAnimation();
					v.invalidate();
					break;

				case MotionEvent.ACTION_MOVE:
					v.clearAnimation();
					v.invalidate();
					break;
				}
				// Returns false so the click listener still receives the event. The touch handler
				// only drives the press animation.
				return false;
			}

		};

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_status_tip:
					onStatusTip();
					break;
				case R.id.today_truck_view:
					if(coreData.getProfileData()==null){
						showNeedLoginDialog(false);
						break;
					}
					// 要车列表的
					HasBidListActivity.show(getActivity());
					break;
				case R.id.on_the_way_truck_view:
					if(coreData.getProfileData()==null){
						showNeedLoginDialog(false);
						break;
					}
					//如用户是体验用户，被拦截不能进入在途订单
					if(coreData.getProfileData().getUser_type() == 5 ){
						showInterceptDialog();
					}else{
						// 拉车列表
						RunningTruckActivity.show(getActivity());
					}
					break;
				case R.id.use_truck_view:
					// 用车列表
					BidListActivity.show(getActivity());
					// The list opens for everyone. The spoken tip plays only when a profile is
					// loaded.
					if(coreData.getProfileData()!=null){
						if(coreData.getProfileData().getNotify_status() == 0){
							String tip = "您当前已关闭听单功能，点击左下角的开启听单可以打开";
							SpeakManager.defaultManager().speak(tip, null);
							showToast(tip);
						}else if(!TextUtils.isEmpty(AppUtil.scopeNamesToString3(coreData.getProfileData().getBiz_scope()))){
							String tip = "根据您的设置，将收听 "+ AppUtil.scopeNamesToString3(coreData.getProfileData().getBiz_scope());
							// The city is named only when in-city delivery is on and a city is
							// known.
							if(coreData.getProfileData().isBiz_scope_incity()&&!TextUtils.isEmpty(coreData.getCity())){
								tip += "以及"+coreData.getCity()+"市内配送的货源";
							}else{
								tip += "的货源";
							}
							SpeakManager.defaultManager().speak(tip, null);
							showToast(tip);
						}else{
							String tip = "您已升级新版本，请到“我的信息”中设置听单的业务城市";
							SpeakManager.defaultManager().speak(tip, null);
							showToast(tip);
						}
					}
					break;
				case R.id.my_mibi:
					// 我的秘币
					MyMibiActivity.show(getActivity());
					break;
					
				case R.id.invite_friend:
					if(coreData.getProfileData()==null){
						showNeedLoginDialog(false);
						break;
					}
					// 邀请好友
					InviteFriendsActivity.show(getActivity());
					break;
				case R.id.request_cargo:
					// 发布求货
					ReleaseCargoActivity.show(getActivity());
					break;
				case R.id.my_broadcast:
					//电子大喇叭
					ReleaseRecordsActivity.show(getActivity());
					break;
				case R.id.cha_wei_zhang:
					// 查违章
					WebActivity.show(getActivity(), "http://chaweizhang.eclicks.cn/webapp/index?appid=APP_ID", "违章查询", "输入车辆信息");
					break;
				case R.id.special_offer_view: 
					//特价车列表
					SellListActivity.show(getActivity());
					break;
				}
			}
		};

		ArrayList<SysViews.SysViewsItem> bannerItems = new ArrayList<SysViews.SysViewsItem>();

		void onStatusTip() {
			Context ctx = getActivity();
			Profile.ProfileData pd = coreData.getProfileData();
			// Mirrors the states in onProfile. With a session but no profile, a tap does nothing.
			if (pd == null && coreData.getSession() == null) {
				// 跳转到登录页面
				Intent intent = new Intent(ctx, VerifyMobileActivity.class);
				ctx.startActivity(intent);
			}else if (pd != null){
				if(pd.getUser_status() ==  1){
					return;
				}else if(pd.getUser_status() == 2){
					Intent its = new Intent(ctx, ReauthActivity.class);
					ctx.startActivity(its);
				}else if(pd.getUser_status() == 0){
					Intent intent = new Intent(ctx, VerifyMobileActivity.class);
					ctx.startActivity(intent);
				}
			}
		}

		public void onBanners(SysViews.SysViewsData data) {
			if (data == null || data.getItems() == null)
				return;
			// Each call replaces the previous banners. When the data or its items are null, the
			// call returns early and the old banners stay on screen.
			bannerItems.clear();
			for (SysViews.SysViewsItem item : data.getItems()) {
				// Only items with no container or with container "F1" belong to this banner strip.
				if (TextUtils.isEmpty(item.getContainer()) || item.getContainer().equals("F1")) {
					bannerItems.add(item);
				}
			}
			bannerAdapter = new BannerAdapter(getActivity());
			bannerAdapter.setDatas(bannerItems);
			bannerAdapter.setOnBannerItemClickListener(new BannerAdapter.OnBannerItemClickListener() {
				@Override
				public void onBannerItemClick(SysViews.SysViewsItem item, int type, int position) {
					if (item.getContent_type() == 1 ) {// 网页
						if(CoreData.sharedInstance().getProfileData() !=null){
							WebActivity.show(getActivity(), item.getContent_link(), true);
						}else{
							WebActivity.show(getActivity(), item.getContent_link(), false);
						}
					} else if (item.getContent_type() == 2) {// app页面
						try {
							Intent it = new Intent();
							// content_link is used directly as an activity class name. If it
							// cannot be started, the exception is printed and the tap does
							// nothing.
							it.setClassName(getActivity(), item.getContent_link());
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			initViewFlow();
		}

		void initViewFlow() {
			if ((bannerAdapter == null) || (view_flow == null))
				return;

			// 广告栏显示
			view_flow.setAdapter(bannerAdapter);
			// Side buffer is set to the item count, so it changes each time the banners are
			// reloaded.
			view_flow.setmSideBuffer(bannerItems.size());
			view_flow.setTimeSpan(4500);
			view_flow.setSelection(0);
			view_flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View view, int position) {
					int size = bannerItems.size();
					if (size > 1) {
						for (int i = 0; i < size; i++) {
							ImageView v = (ImageView) indicator.getChildAt(i);
							// Stops quietly if a dot is missing, for example when the switch fires
							// before the dots have been rebuilt.
							if (v == null) {
								return;
							}
							// The modulo keeps the indicator index in range when position runs
							// past the item count: with 3 items, position 4 selects dot 1.
							v.setSelected(i == (position % size));
						}
					}
				}
			});

			indicator.removeAllViews();
			// With zero or one banner, no dots are drawn and auto-scrolling is stopped.
			if (bannerItems.size() > 1) {
				view_flow.startAutoFlowTimer();
				for (int i = 0; i < bannerItems.size(); i++) {
					ImageView imageView = new ImageView(getActivity());
					imageView.setBackgroundResource(R.drawable.selector_indicator);
					imageView.setSelected(i == 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					if (i != 0)
						params.leftMargin = 15;
					indicator.addView(imageView, params);
				}
			}else{
				view_flow.stopAutoFlowTimer();
			}
		}

		void onProfile() {
			// Hidden first so the tip disappears when none of the cases below apply. A session
			// without a profile, or an unlisted status, leaves it hidden.
			user_status_tip.setVisibility(View.GONE);
			Profile.ProfileData pd = coreData.getProfileData();
			if(pd ==null && coreData.getSession() == null){
				user_status_tip.setVisibility(View.VISIBLE);
				user_status_tip.setText("您尚未登录，点击登录");
				user_status_tip.setEnabled(true);
			}
			if (pd != null) {
				if(pd.getUser_status() ==  1){
					user_status_tip.setVisibility(View.VISIBLE);
					user_status_tip.setText("您的资料还在审核中，暂时无法使用某些功能");
					// Status 1 disables the tip, and onStatusTip also ignores status 1.
					user_status_tip.setEnabled(false);
				}else if(pd.getUser_status() == 2){
					user_status_tip.setVisibility(View.VISIBLE);
					user_status_tip.setText("您的资料未能审核通过，请点此重新审核");
					user_status_tip.setEnabled(true);
				}else if(pd.getUser_status() == 0){
					user_status_tip.setVisibility(View.VISIBLE);
					user_status_tip.setText("您尚未注册物流小秘，请点此注册");
					user_status_tip.setEnabled(true);
				}

				on_the_way_count_view.setText("进行中的订单(" + pd.getTask_count() + ")");
				
				onBanners(pd.getViews());
				to_use_count_view.setText("已抢订单(" + pd.getBid_count_today() + ")");
				
				// Opening running orders is tried only on this fragment's first profile. The
				// app-wide flag is then cleared, so it never auto-opens again, even if there were
				// no tasks this time.
				if (isFirstProfile) {
					isFirstProfile = false;
					if (pd.getTask_count() > 0 && CoreApp.sharedInstance().autoShowRunningOrders) {
						RunningTruckActivity.show(getActivity());
					}
					CoreApp.sharedInstance().autoShowRunningOrders = false;
				}
				//如用户是体验用户弹框提示
				if(pd.getUser_type() == 5){
					showInterceptDialog();
				}
			}
		}

		void requestBanner() {
			SysViews req = new SysViews();
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					SysViews.SysViewsData svd = (SysViews.SysViewsData) data;
					onBanners(svd);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
				}
			});
		}

	}

}
