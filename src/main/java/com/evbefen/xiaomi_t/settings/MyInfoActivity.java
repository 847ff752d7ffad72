/*
 * Shows and edits the signed-in user's profile in one fragment hosted by the activity. On creation
 * the fragment hides its content and requests the profile over HTTP. It stores the result in the
 * shared CoreData cache and in its own profile field, fills the views, and parses the
 * business-scope string into a list of regions. Edits to cities, address and the in-city switch
 * each send a ProfileBizscope request that carries the other current values, and they update the
 * cached and local profile only when the request succeeds. The activity adds a menu whose items
 * call the fragment's contact and sign-out methods through the fg field.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.AddBussinessCitiesDialog;
import com.evbefen.xiaomi.dialog.AddRunCitiesDialog;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi.dialog.MenuDialog;
import com.evbefen.xiaomi.dialog.TextEditDialog;
import com.evbefen.xiaomi.protocol.DeleteSession;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.view.SlidButton;
import com.evbefen.xiaomi.view.StarView;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;

import java.util.ArrayList;

public class MyInfoActivity extends ActivityBase {

	/**
	 * Implements SlidButton.OnChangedListener so that init can register the fragment itself on the
	 * in-city switch.
	 */
	public static class MyInfoFragment extends FragmentBase implements SlidButton.OnChangedListener {
		View cell_cities;
		View cell_address;
		View cities_arrow;
		View show_cert;
		View show_cert_text;
		View idverify_detail_arrow;
		View idcardVerifty;

		TextView cities_title;

		TextView company_name, contact_man, truck_length, truck_type, run_cities, address_text;
		SlidButton listen_bid_setting_switch, voice_switch;

		StarView zan_count;
		TextView mibi_count;
		TextView order_count;
		TextView idcard_status;
		ImageView btn_exchange;

		/**
		 * Null until the first successful profile response; onProfile assigns it, and the click
		 * and edit handlers read it afterwards.
		 */
		Profile.ProfileData profile;
		/**
		 * Regions resolved from the business-scope string; onProfile refills it, the city dialogs
		 * start from it and replace it on save, and OnChanged checks its size.
		 */
		ArrayList<Region> runCities = new ArrayList<Region>();

		/**
		 * One listener serves every clickable cell and dispatches on the view id; the checks are
		 * independent, so each id runs only its own branch.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.show_cert || v.getId() == R.id.show_cert_text) {
					ImagePagerDialog dlg = new ImagePagerDialog();
					ArrayList<String> urls = new ArrayList<String>();
					urls.add(profile.getCertimg1());
					urls.add(profile.getCertimg2());
					dlg.setImageUrls(urls);
					dlg.show(getFragmentManager(), "");
				}
				if (v.getId() == R.id.cell_cities) {
					// User type 5 gets the business-city editor, which has no minimum count; any
					// other type, or a missing profile, gets the run-city editor.
					if (profile != null && profile.getUser_type() == 5) {
						modifyBusinessCities();
					} else {
						modifyCities();
					}
				}
				if (v.getId() == R.id.cell_address) {
					modifyAddress();
				}
				if (v.getId() == R.id.btn_exchange) {
					MyMibiActivity.show(getActivity());
				}
				if (v.getId() == R.id.fragment_idcardVerifty) {
					// Opens verification with the cached user id and the local profile's name;
					// without a cached profile the click does nothing.
					if(coreData.getProfileData()!=null)
					IdentificationVerifyActivity.show(getActivity(), 
							coreData.getProfileData().getUser_id(),profile.getUser_name());		
				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The layout must be set before init, because init looks up every view through
			// rootView.
			setContentView(R.layout.fragment_my_info);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			// Re-requesting the profile on this action refreshes the card status text and decides
			// again whether the verification cell stays clickable.
			if ("com.evbefen.xiaomi.refresh_idstatus_changed".equals(intent.getAction())) {
				requestProfile();
			}
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			show_cert_text = rootView.findViewById(R.id.show_cert_text);
			show_cert = rootView.findViewById(R.id.show_cert);
			idcardVerifty = rootView.findViewById(R.id.fragment_idcardVerifty);
			idverify_detail_arrow = rootView.findViewById(R.id.idverify_detail_arrow);
			cities_title = (TextView) rootView.findViewById(R.id.cities_title);
			cell_cities = rootView.findViewById(R.id.cell_cities);
			cell_address = rootView.findViewById(R.id.cell_address);
			cities_arrow = rootView.findViewById(R.id.cities_arrow);
			contact_man = (TextView) rootView.findViewById(R.id.contact_man);
			company_name = (TextView) rootView.findViewById(R.id.company_name);
			truck_length = (TextView) rootView.findViewById(R.id.truck_length);
			truck_type = (TextView) rootView.findViewById(R.id.truck_type);
			run_cities = (TextView) rootView.findViewById(R.id.run_cities);
			listen_bid_setting_switch = (SlidButton) rootView.findViewById(R.id.listen_bid_setting_switch);
			address_text = (TextView) rootView.findViewById(R.id.address_text);
			order_count = (TextView) rootView.findViewById(R.id.order_count);
			zan_count = (StarView) rootView.findViewById(R.id.zan_count);
			mibi_count = (TextView) rootView.findViewById(R.id.mibi_count);
			btn_exchange = (ImageView) rootView.findViewById(R.id.btn_exchange);
			idcard_status = (TextView) rootView.findViewById(R.id.idcard_status);

			show_cert_text.setOnClickListener(clickListener);
			show_cert.setOnClickListener(clickListener);
			listen_bid_setting_switch.setOnChangedListener(this);
			btn_exchange.setOnClickListener(clickListener);
			// Content stays hidden until onProfile calls showMe, so the views are not shown before
			// data arrives.
			hideMe();
			requestProfile();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		@Override
		public void onResume() {
			// Re-reads the mibi count from the shared cached profile on each resume, so a value
			// stored there while the screen was covered appears without a new request.
			if(coreData.getProfileData()!=null){
				mibi_count.setText(Integer.toString(coreData.getProfileData().getMibi_count()));
			}
			super.onResume();
		}
		@Override
		protected void refresh() {
			super.refresh();
			// A base-class refresh also reloads the whole profile from the server.
			requestProfile();
		}

		void requestProfile() {
			Profile req = new Profile();
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The cast assumes the Profile request yields ProfileData; a null result only
					// shows a toast and leaves the current views as they are.
					Profile.ProfileData pf = (Profile.ProfileData) data;
					if (pf != null) {
						// Caching before onProfile lets onResume and the edit callbacks, which
						// write through coreData.getProfileData(), find a profile.
						coreData.setProfileData(pf);
						onProfile(pf);
					} else {
						showToast("获取信息失败");
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					showNetDataError();
				}
			});
		}

		void onProfile(Profile.ProfileData pf) {
			this.profile = pf;
			showMe();
			company_name.setText(profile.getOrg_name());
			contact_man.setText(profile.getUser_name());
			zan_count.setRating(profile.getRating());
			mibi_count.setText(Integer.toString(profile.getMibi_count()));
			truck_length.setText(profile.getTruck_length() + "");
			truck_type.setText(profile.getTruck_type() + "");
			listen_bid_setting_switch.setChecked(profile.isBiz_scope_incity());
			// Statuses 0 and 2 show the same verify prompt, and 1 shows the card number; any other
			// value leaves the text as it was.
			if(profile.getId_card_status() == 0){
				idcard_status.setText("尚未验证，马上验证？");
			}else if(profile.getId_card_status() == 1){
				idcard_status.setText(profile.getId_card_no());
			}else if(profile.getId_card_status() == 2){
				idcard_status.setText("尚未验证，马上验证？");
			}
			// Only status 1 locks the verification cell by hiding the arrow and stopping clicks;
			// every other status keeps the arrow and the listener.
			if(profile.getId_card_status() != 1){
				idverify_detail_arrow.setVisibility(View.VISIBLE);
				idcardVerifty.setOnClickListener(clickListener);
			}else{
				idcardVerifty.setClickable(false);
				idverify_detail_arrow.setVisibility(View.GONE);
			}
			
			// For user type 5 the truck fields are hidden and the cities row gets the
			// business-city title; the else branch sets the same truck text as above.
			if (profile.getUser_type() == 5) {
				truck_length.setVisibility(View.INVISIBLE);
				truck_type.setVisibility(View.INVISIBLE);
				cities_title.setText("业务城市");
			} else {
				cities_title.setText("常跑城市");
				truck_length.setText(profile.getTruck_length() + "");
				truck_type.setText(profile.getTruck_type() + "");
			}
			cell_cities.setOnClickListener(clickListener);
			cell_address.setVisibility(View.GONE);

			// biz scope: "#"-separated groups of "-"-separated region ids
			runCities.clear();
			// A scope string such as "#110-120#130" splits on # into "", "110-120" and "130". The
			// empty piece from the leading # is skipped, and the rest split on - into ids 110, 120
			// and 130. Each piece must parse as an int, and ids that RegionDb cannot resolve are
			// dropped.
			String[] scopes = profile.getBiz_scope().split("#");
			for (int i = 0; i < scopes.length; i++) {
				String s = scopes[i];
				if (!TextUtils.isEmpty(s)) {
					String[] line = s.split("-");
					for (int j = 0; j < line.length; j++) {
						Region rg = RegionDb.getSingleton().getRegion(Integer.parseInt(line[j]));
						if (rg != null) {
							runCities.add(rg);
						}
					}
				}
			}
			// Each name is followed by a space; an empty list yields empty text.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < runCities.size(); i++) {
				Region rg = runCities.get(i);
				sb.append(rg.getDisplayName(true) + " ");
			}
			run_cities.setText(sb.toString());

		}

		/**
		 * Starts the dialog from the current regions and, if the user confirms, saves them as
		 * "#id#id…" using each region's best id; unlike modifyCities, no minimum count applies.
		 */
		void modifyBusinessCities() {
			final AddBussinessCitiesDialog dlg = new AddBussinessCitiesDialog();
			Bundle args = new Bundle();
			args.putInt("userType", profile.getUser_type());
			dlg.setArguments(args);
			dlg.setCities(runCities);
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if (dlg.isOk()) {
						ArrayList<Region> rgs = dlg.getCities();
						// sbs is final so the success callback stores exactly the string that was
						// sent, which keeps coreData, profile and the server in agreement.
						final StringBuilder sbs = new StringBuilder();
						for (int i = 0; i < rgs.size(); i++) {
							sbs.append("#" + rgs.get(i).getBestId());
						}
						// The in-city flag is resent unchanged and the address argument is an
						// empty string.
						ProfileBizscope req = new ProfileBizscope(profile.isBiz_scope_incity(), sbs.toString(), "");
						req.setRequestTag(2);
						httpRequest(req, new OnHttpResult() {

							@Override
							public void OnHttpSuccess(int statusCode, Object data) {
								coreData.getProfileData().setBiz_scope(sbs.toString());
								profile.setBiz_scope(sbs.toString());
								// The list is replaced only after the server accepts it; on
								// failure runCities and the displayed text keep the old cities.
								runCities = dlg.getCities();
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < runCities.size(); i++) {
									Region rg = runCities.get(i);
									sb.append(rg.getDisplayName(true) + " ");
								}
								run_cities.setText(sb.toString());
							}

							@Override
							public void OnHttpFailure(int statusCode, String content) {
								showToast(content);
							}
						});

					}
				}
			});

		}

		void modifyCities() {
			final AddRunCitiesDialog dlg = new AddRunCitiesDialog();
			Bundle args = new Bundle();
			args.putInt("userType", profile.getUser_type());
			dlg.setArguments(args);
			dlg.setCities(runCities);
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if (dlg.isOk()) {
						ArrayList<Region> rgs = dlg.getCities();
						// A confirmed list is saved only when in-city delivery is on or the list
						// holds at least two regions. For example, one city with in-city off shows
						// a toast and sends nothing, the same rule OnChanged enforces from the
						// switch side.
						if (profile.isBiz_scope_incity() || rgs.size() >= 2) {

							final StringBuilder sbs = new StringBuilder();
							for (int i = 0; i < rgs.size(); i++) {
								sbs.append("#" + rgs.get(i).getBestId());
							}
							ProfileBizscope req = new ProfileBizscope(profile.isBiz_scope_incity(), sbs.toString(), "");
							req.setRequestTag(2);
							httpRequest(req, new OnHttpResult() {

								@Override
								public void OnHttpSuccess(int statusCode, Object data) {
									coreData.getProfileData().setBiz_scope(sbs.toString());
									profile.setBiz_scope(sbs.toString());
									runCities = dlg.getCities();
									StringBuilder sb = new StringBuilder();
									for (int i = 0; i < runCities.size(); i++) {
										Region rg = runCities.get(i);
										sb.append(rg.getDisplayName(true) + " ");
									}
									run_cities.setText(sb.toString());
								}

								@Override
								public void OnHttpFailure(int statusCode, String content) {
									showToast(content);
								}
							});

						} else {
							showToast("请至少选择2个常跑城市");
						}
					}
				}
			});
		}

		void modifyAddress() {
			TextEditDialog dlg = new TextEditDialog();
			// The dialog starts from the current address; the returned object is cast to String
			// and sent with the current in-city flag and scope unchanged.
			dlg.text = profile.getOrg_address();
			dlg.show(getFragmentManager(), null);
			dlg.setDialogListener(new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					final String address = (String) obj;
					ProfileBizscope req = new ProfileBizscope(profile.isBiz_scope_incity(), profile.getBiz_scope(), address);
					req.setRequestTag(5);
					httpRequest(req, new OnHttpResult() {

						@Override
						public void OnHttpSuccess(int statusCode, Object data) {
							coreData.getProfileData().setOrg_address(address);
							profile.setOrg_address(address);
							address_text.setText(address);
						}

						@Override
						public void OnHttpFailure(int statusCode, String content) {
							showToast(content);
						}
					});
				}
			});

		}

		void editTip() {
			final CommonDialog dlg = new CommonDialog();
			dlg.setRight("拨打电话");
			// User status 3 picks the certified message and any other status picks the
			// under-review message; confirming places a call through ACTION_CALL, which needs the
			// call-phone permission.
			if (coreData.getProfileData().getUser_status() == 3) {
				dlg.setContent("您已通过认证，若需变更 请联系 400-555-0100");
			} else {
				dlg.setContent("正在审核中，若需变更 请联系 400-555-0100");
			}
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {

				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if (dlg.isOk()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + "400-555-0100"));
						startActivity(intent);
					}
				}
			});

		}

		void exitSession() {
			DeleteSession req = new DeleteSession();
			req.setRequestTag(1);
			// The local session is cleared and the user is sent to mobile verification whether the
			// delete request succeeds or fails, so sign-out does not wait on the server's answer.
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					CoreData.sharedInstance().clearSession();
					// The exit broadcast lets receivers of this action close before the
					// verification screen starts, and finishing this activity removes it from the
					// back stack.
					sendBroadcast(new Intent("com.evbefen.xiaomi_t.exit"));
					Intent its = new Intent(getActivity(), VerifyMobileActivity.class);
					startActivity(its);
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					CoreData.sharedInstance().clearSession();
					sendBroadcast(new Intent("com.evbefen.xiaomi_t.exit"));
					Intent its = new Intent(getActivity(), VerifyMobileActivity.class);
					startActivity(its);
					getActivity().finish();
				}
			});
		}

		@Override
		public void OnChanged(View v, final boolean bChecked) {
			// Switching in-city delivery off with fewer than two regions is refused: the switch is
			// set back on and no request is sent. Otherwise the new flag goes to the server with
			// the current scope and address.
			if (!bChecked && runCities.size() < 2) {
				listen_bid_setting_switch.setChecked(true);
				showToast("至少选择2个常跑城市才能关闭市内配送，否则将收不到任何订单");
			} else {
				ProfileBizscope req = new ProfileBizscope(bChecked, profile.getBiz_scope(), profile.getOrg_address());
				req.setRequestTag(2);
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						profile.setBiz_scope_incity(bChecked);
						coreData.getProfileData().setBiz_scope_incity(bChecked);
					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						// On failure the switch returns to its previous position; profile and
						// cache change only on success.
						listen_bid_setting_switch.setChecked(!bChecked);
						showToast(content);
					}
				});
			}

		}

	}

	/**
	 * Starts the activity from any context with no extras.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyInfoActivity.class);
		ctx.startActivity(it);
	}

	/**
	 * Kept so that the menu listener can reach the fragment's editTip and exitSession; cleared in
	 * onDestroy.
	 */
	MyInfoFragment fg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu is added only when a cached profile exists; without one the title has no menu
		// button.
		if(CoreData.sharedInstance().getProfileData()!=null){
			addNavTitle("我的信息", R.drawable.title_right_menu, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MenuDialog md = new MenuDialog();
					md.addMenuItem(new MenuDialog.MenuItem(R.drawable.menu_edit, "变更注册信息"));
					md.addMenuItem(new MenuDialog.MenuItem(R.drawable.menu_exit, "退出账号"));
					md.setItemListerner(menuListener);
					md.show(getSupportFragmentManager(), "");
				}
			});
		}else{
			addNavTitle("我的信息");
		}
		fg = new MyInfoFragment();
		loadFragment(fg);
	}

	@Override
	protected void onDestroy() {
		fg = null;
		super.onDestroy();
	}
	
	MenuDialog.OnMenuItemClickListener menuListener = new MenuDialog.OnMenuItemClickListener() {
		
		@Override
		public void OnItemClicked(MenuDialog dlg, int index) {
			// Index 0 matches the first item added above and opens the contact prompt; index 1
			// asks for confirmation before signing out through the fragment.
			if(index == 0){
				fg.editTip();
			}else if(index == 1){
				final CommonDialog dialog= new CommonDialog();
				dialog.setContent("确定要退出物流小秘吗？");
				dialog.setIntTag(1);
				dialog.setDialogListener(new DialogBase.DialogListener() {
					
					@Override
					public void OnDialogFinish(DialogBase dlg, Object obj) {
						if(dialog.isOk()){
							fg.exitSession();
						}
					}
				});
				dialog.show(getSupportFragmentManager(), "");
			}
		}
	};

}
