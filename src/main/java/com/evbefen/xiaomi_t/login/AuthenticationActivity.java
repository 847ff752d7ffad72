/*
 * Collects a driver's identity-verification form (name, an optional referrer number, truck type
 * and length, and the cities the driver serves) and submits it as an authentication request. The
 * activity only hosts the fragment and passes it the no_biz_scope flag from its launch intent.
 * When that flag is set, the fragment first fetches the profile to prefill the name and truck
 * fields. Form state is written to the saved-instance bundle, with cities as "#"-joined region
 * ids, so init can rebuild it after recreation. A single network location fix is requested when
 * the view is created and is used only if the core service has no location. On success the
 * fragment broadcasts a login-success action, opens ReauthActivity and finishes the activity.
 */
package com.evbefen.xiaomi_t.login;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.AddRunCitiesDialog;
import com.evbefen.xiaomi.protocol.Authentication;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.view.SlidButton;
import com.evbefen.xiaomi.view.TruckTypeLengthView;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.service.CoreService;

import org.apache.http.Header;

import java.util.ArrayList;

public class AuthenticationActivity extends ActivityBase {

	/**
	 * onCreate reads the no_biz_scope extra back, defaulting to false when the extra is absent.
	 */
	public static void show(Context context,boolean no_biz_scope) {
		Intent intent = new Intent(context, AuthenticationActivity.class);
		intent.putExtra("no_biz_scope", no_biz_scope);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addNavTitle("身份验证");
		
		// The fragment is added only on first creation; after recreation the framework restores
		// the existing one, so adding it again would stack a second copy.
		if(savedInstanceState == null) {
			AuthenticationFragment fg = new AuthenticationFragment(); 
			fg.no_biz_scope = getIntent().getBooleanExtra("no_biz_scope",false);
			loadFragment(fg);
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		super.onDestroy();
	}

	public static class AuthenticationFragment extends FragmentBase  implements SlidButton.OnChangedListener {
		
		
		private TextView btn_next;
		EditText name_edit;
		private EditText recommend_mobile;
		private SlidButton province_switch;
		private View typelen_item;
		TextView typelen;
		private TruckTypeLengthView typeLen_view;
		/**
		 * When true, init calls requestProfile to prefill the form from the server.
		 */
		private boolean no_biz_scope;
		/**
		 * Starts with the current city, is replaced by the dialog result or the restored bundle,
		 * and is serialized as "#" plus getBestId for each region on save and submit.
		 */
		ArrayList<Region> runCities = new ArrayList<Region>();
		View cell_truck_city;
		/**
		 * truckType and truckLength must both be non-empty to submit; they are set by the picker,
		 * the saved bundle or the fetched profile.
		 */
		String truckType;
		String truckLength;
		/**
		 * Holds the latest fix from locationListener; submit uses it only when CoreService returns
		 * no location.
		 */
		Location myLocation;
		LocationManager locationManager;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			setContentView(R.layout.fragment_authentication_double);
			
			init(savedInstanceState);
			
		    // Runs after init so the views exist before any location callback arrives.
		    locationUpdate();

			return rootView;
		}

		@Override
		public void onDestroy() {
			
			// The null check is needed because locationUpdate leaves the manager unset when mock
			// locations are allowed or when an exception is thrown.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			locationManager = null;
			
			super.onDestroy();
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			name_edit = (EditText) rootView.findViewById(R.id.name_edit);
			recommend_mobile = (EditText) rootView.findViewById(R.id.recommend_mobile);
			btn_next = (TextView) rootView.findViewById(R.id.btn_next);
			cell_truck_city = rootView.findViewById(R.id.cell_truck_city);
			
			province_switch = (SlidButton)rootView.findViewById(R.id.province_switch); 
			typelen_item = rootView.findViewById(R.id.call_truck_v_typelen_item);
			typelen = (TextView) rootView.findViewById(R.id.call_truck_tv_typelen);
			typeLen_view = (TruckTypeLengthView) rootView.findViewById(R.id.choose_truck_typeLen_view);
			typeLen_view.setAllowAnyType(false);
			// The picker starts hidden and is shown only when the truck type/length row is tapped.
			hideTruckParamView();
			
			typeLen_view.setTruckParamlistener(new TruckTypeLengthView.TruckTypeLengthViewListener() {
				
				@Override
				public void OnTypeLengthViewFinish(TruckTypeLengthView truckTypeLengthView, int status) {
					hideTruckParamView();
					// Status 1 is taken as a confirmed choice; any other status only closes the
					// picker and keeps the previous values.
					if (status==1)
					{
						truckType = truckTypeLengthView.getTruckType();
						truckLength = truckTypeLengthView.getTruckLength();
						typelen.setText(truckType + " " + truckLength);
					}
				}

			});
			
			Region rgDef = RegionDb.getSingleton().getRegion(coreData.getCityId());
			// A city id of 0 means no current city, so the list and its label stay empty; a
			// restored bundle below may replace this default.
			if(coreData.getCityId() != 0){
				TextView city_text = (TextView) cell_truck_city.findViewById(R.id.detail_text);
				runCities.add(rgDef);
				city_text.setText(rgDef.getDisplayName(true));
			}
						
			if(savedInstanceState != null){
				name_edit.setText(savedInstanceState.getString("name"));
				recommend_mobile.setText(savedInstanceState.getString("strMobile"));
				truckLength = savedInstanceState.getString("truckLength");
				truckType = savedInstanceState.getString("truckType");

				if(!TextUtils.isEmpty(truckLength) && !TextUtils.isEmpty(truckType)) {
					typelen.setText(truckType + "  " + truckLength);
				}
				// A saved value such as "#12#34" splits into "", "12" and "34"; the leading empty
				// token is skipped, and ids RegionDb no longer resolves are dropped.
				String cities = savedInstanceState.getString("runCities");
				if(!TextUtils.isEmpty(cities)){
					// Clearing removes the default city added above, so it is not duplicated when
					// it is also among the restored ids.
					runCities.clear();
					String[] ids = cities.split("#");
					for(int i = 0; i < ids.length; i++){
						if(TextUtils.isEmpty(ids[i])){
							continue;
						}
						Region rg = RegionDb.getSingleton().getRegion(Integer.parseInt(ids[i]));
						if(rg != null){
							runCities.add(rg);
						}
					}
					TextView city_text = (TextView) cell_truck_city.findViewById(R.id.detail_text);
					StringBuilder sb = new StringBuilder();
					for(int i = 0; i < runCities.size(); i++){
						Region rg = runCities.get(i);
						sb.append(rg.getDisplayName(true) + " ");
					}
					city_text.setText(sb.toString());
				}		
			}
			
			cell_truck_city.setOnClickListener(clickListener);
			btn_next.setOnClickListener(clickListener);
			typelen_item.setOnClickListener(clickListener);
			
			if(no_biz_scope){
				requestProfile();
			}
		}
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideInputSoft();
				if(v.getId() == R.id.btn_next) {
					submit();
				}else if(v.getId() == R.id.call_truck_v_typelen_item) {
					showTruckParamView();
				}else if(v.getId() == R.id.cell_truck_city) {
					
					final AddRunCitiesDialog dlg = new AddRunCitiesDialog();
					Bundle args = new Bundle();
					dlg.setArguments(args);
					// With nothing chosen, the dialog is seeded with the current city (if known)
					// without adding it to runCities; otherwise the live list is passed.
					if(runCities.size() == 0){
						if(coreData.getCityId() != 0){
							Region curCity = RegionDb.getSingleton().getRegion(coreData.getCityId());
							ArrayList<Region> cities = new ArrayList<Region>();
							cities.add(curCity);
							dlg.setCities(cities);
						}						
					}else{
						dlg.setCities(runCities);
					}
					dlg.show(getFragmentManager(), "");
					dlg.setDialogListener(new DialogBase.DialogListener() {
						@Override
						public void OnDialogFinish(DialogBase dialog, Object data) {
							// Only an OK close replaces runCities and redraws the label as
							// space-separated display names; cancelling keeps the previous
							// selection.
							if(dlg.isOk()){
								runCities = dlg.getCities();
								TextView city_text = (TextView) cell_truck_city.findViewById(R.id.detail_text);
								StringBuilder sb = new StringBuilder();
								for(int i = 0; i < runCities.size(); i++){
									Region rg = runCities.get(i);
									sb.append(rg.getDisplayName(true) + " ");
								}
								city_text.setText(sb.toString());
							}
						}
					});
				}
			}
		};
		
		public void requestProfile(){
			Profile req = new Profile();
			HttpClient.get(req.getFullUrl(),new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String content = AppUtil.bytesToString(responseBody, getCharset());
					Profile.ProfileData data = null;
					// Any parse error leaves data null, so nothing is prefilled and no error is
					// shown.
					try{
						data = JSON.parseObject(content, Profile.ProfileData.class);
					}catch(Exception e){
					}
					if(data != null){
						// The profile is cached in coreData because OnChanged later reads its biz
						// scope and org address from there.
						coreData.setProfileData(data);
						name_edit.setText(data.getUser_name());
						truckLength = data.getTruck_length();
						truckType = data.getTruck_type();
						if(!TextUtils.isEmpty(truckLength) && !TextUtils.isEmpty(truckType))
							typelen.setText(truckType + " " + truckLength);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					String content = AppUtil.bytesToString(responseBody, getCharset());
					showToast(content);
				}
			});
		}
		
		void hideTruckParamView() {
			typeLen_view.setVisibility(View.GONE);
		}

		void showTruckParamView() {
			typeLen_view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			
			String name = name_edit.getText().toString().trim(); // 姓名
			String strMobile =  recommend_mobile.getText().toString().trim();
			outState.putString("name", name);
			outState.putString("strMobile", strMobile);
			outState.putString("truckLength", truckLength);
			outState.putString("truckType", truckType);
			// The key is written only when at least one city is chosen; init treats a missing key
			// as keeping the default city.
			if(runCities.size() > 0){
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < runCities.size(); i++){
					Region rg = runCities.get(i);
					sb.append("#" + rg.getBestId());
				}
				outState.putString("runCities", sb.toString());
			}
			super.onSaveInstanceState(outState);
		}

		void submit() {

			String name = name_edit.getText().toString().trim();// 姓名
			String strMobile = recommend_mobile.getText().toString().trim();
			// Checks run in a fixed order (name, truck, cities, referrer); the first failure shows
			// a toast and returns before any request is built.
			if (name.length() < 2) {
				showToast("姓名不能少于2个字");
				return;
			}

			if (TextUtils.isEmpty(truckLength) || TextUtils.isEmpty(truckType)) {
				showToast("请选择车型车长");
				return;
			} 
			// When the switch is checked, one city is enough; otherwise at least two are required.
			if(province_switch.isChecked()){
				if(this.runCities.size() < 1){
					showToast("至少选择1个常跑城市");
					return;
				}
			}else {
				if(this.runCities.size() < 2){
					showToast("至少选择2个常跑城市");
					return;
				}
			}
			// The referrer number is optional; a non-empty value longer than 11 characters or
			// with other than digits is rejected.
			if(strMobile.length()>0) {
				if(strMobile.length()<=11 && TextUtils.isDigitsOnly(strMobile))
				{
					
				}
				else
				{
					showToast("请输入正确的推荐号码！");
					return;
				}
			}
				
			
			Authentication.RequestParam param = new Authentication.RequestParam();
			param.setUser_name(name);
			param.setBiz_scope_incity(province_switch.isChecked());
			if(strMobile.length()>0) {
				// This cannot overflow, because the check above allows at most 11 digits, i.e. at
				// most 99,999,999,999, which fits in a long.
				param.setRecomend_phone(Long.parseLong(strMobile)); 
			}
			param.setTruck_length(truckLength);
			param.setTruck_type(truckType);
			param.setUser_type(3);
			// Uses the same "#id" format as the saved state; for example, regions with ids 12 and
			// 34 give "#12#34".
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < runCities.size(); i++){
				Region rg = runCities.get(i);
				sb.append("#" + rg.getBestId());
			}
			param.setBiz_scope(sb.toString());
			
			// The service location is preferred over the fragment's own fix; if neither exists,
			// the request carries no coordinates.
			Location location = CoreService.sharedInstance().getLocation();
			if(location!=null)
			{
				param.setCert_location_lat(location.getLatitude());
				param.setCert_location_lon(location.getLongitude());
			} else if(myLocation!=null) {
				param.setCert_location_lat(myLocation.getLatitude());
				param.setCert_location_lon(myLocation.getLongitude());
			}
			Authentication req = new Authentication(param);
			
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					
					// The broadcast is sent before ReauthActivity opens, and the activity is then
					// finished so that Back does not return to this form.
					sendBroadcast("com.evbefen.xiaomi_t.login_success");
					ReauthActivity.show(getActivity(), true);
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
		@Override
		public void OnChanged(View v, final boolean bChecked) {
			// Sends the new in-city flag together with the cached profile's biz scope and org
			// address; the cached flag is updated only after the server accepts it. This relies on
			// coreData already holding profile data.
			ProfileBizscope req = new ProfileBizscope(bChecked, coreData.getProfileData().getBiz_scope(), coreData.getProfileData().getOrg_address());
			req.setRequestTag(2);
			httpRequest(req,new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					coreData.getProfileData().setBiz_scope_incity(bChecked);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
			
		}
		/**
		 * Location is skipped entirely when AppUtil reports that mock locations are allowed. Only
		 * the network provider is used: its last known fix seeds myLocation immediately, and
		 * updates are requested with zero minimum time and distance. Exceptions, such as a missing
		 * permission, are printed and otherwise ignored.
		 */
		private void locationUpdate()
		{
			try {
		        if(!AppUtil.isAllowMockLocation(getActivity()))
		        {
			        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			        if (locationManager
			                .getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			        	myLocation = locationManager
			                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
			                    0, 0, locationListener);
			        }
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		LocationListener locationListener = new LocationListener() {

	        public void onLocationChanged(Location location) {
	        	// Updates are removed after the first fix, so only one callback updates
	        	// myLocation.
	        	myLocation = location;
	            Log.v("xiaomi", "location: " + location);
	            if (locationManager != null) {
	                locationManager.removeUpdates(locationListener);
	            }
	        }

	        public void onProviderDisabled(String provider) {
	            Log.v("xiaomi", "aaa: ");
	        }

	        public void onProviderEnabled(String provider) {
	            Log.v("xiaomi", "aaa: ");
	        }

	        public void onStatusChanged(String provider, int status, Bundle extras) {
	            Log.v("xiaomi", "aaa: ");
	        }

	    };
	}
}
