/*
 * Runs a screen where the user picks a start and a destination city, then a detailed address for
 * each, and shows the route distance between the two addresses. City choice goes through two
 * inline region pickers that share one listener. Detailed addresses come back from a picker
 * activity as JSON, keyed by request code. Submitting checks each selection in turn, then requests
 * a navigation route and writes its length in kilometres into a text view from an asynchronous
 * callback.
 */
package com.evbefen.xiaomi_t.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.NaviUtil;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.search.AddressEntity;
import com.evbefen.xiaomi_t.search.DetailAddressActivity;

import java.util.List;

public class DistanceActivity extends ActivityBase{
	UseTruckFirstStepFragment fg;
	
	/**
	 * Launches this screen with no extras, so each visit starts with empty selections.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, DistanceActivity.class);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("里程计算");
		// The fragment is only built on a first creation; a restore passes the existing field
		// value to loadFragment instead.
		if(savedInstanceState == null)
			fg = new UseTruckFirstStepFragment();
		loadFragment(fg);
	}
	
	public static class UseTruckFirstStepFragment extends FragmentBase {
		
		private TextView btn_next;
		
		private View line2show,view2hide;
		private View to_line2show,to_view2hide;
		
		TextView from_city_action,from_detail_action,to_city_action,to_detail_action;
		
		TextView distance_result;
		
		/**
		 * Last computed route length in kilometres. It is reset to 0 before each request and set
		 * only when the callback reports a positive length.
		 */
		float km;
		
		/**
		 * The request code is sent both as an extra and as the result code, so onActivityResult
		 * and setCity can tell whether the start (500) or the destination (400) address came back.
		 */
		final void show(int requestCode,int regionNo) {

			Intent it = new Intent(getActivity(), DetailAddressActivity.class);
			it.putExtra("requestCode", requestCode);
			it.putExtra("regionNo", regionNo);
			startActivityForResult(it, requestCode);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_distance_count);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);

			btn_next = (TextView) rootView.findViewById(R.id.usetruck_btn_next);
			
			distance_result = (TextView) rootView.findViewById(R.id.distance_result);

			from_city_action = (TextView) rootView.findViewById(R.id.usetruck_from_city_action);
			from_detail_action = (TextView) rootView.findViewById(R.id.usetruck_from_detail_action);
			
			to_city_action = (TextView) rootView.findViewById(R.id.usetruck_to_city_action);
			to_detail_action = (TextView) rootView.findViewById(R.id.usetruck_to_detail_action);

			to_view2hide = rootView.findViewById(R.id.usetruck_to_view2hide);
			view2hide = rootView.findViewById(R.id.usetruck_view2hide);

			to_line2show = rootView.findViewById(R.id.usetruck_to_line2show);
			line2show = rootView.findViewById(R.id.usetruck_line2show);
			
			from_region_view  = (RegionView) rootView.findViewById(R.id.usetruck_from_region_view);
			to_region_view  = (RegionView) rootView.findViewById(R.id.usetruck_to_region_view);
			
			// Both pickers stop at level 1 and disallow picking a province, so a selection yields
			// a city-level region whose id becomes the region number.
			from_region_view.setMaxLevel(1);
			from_region_view.allowSelectProvince = false;
			from_region_view.hideDirect3rdLevel = true;
			from_region_view.setRegionListener(regionListener);
			
			to_region_view.setMaxLevel(1);
			to_region_view.allowSelectProvince = false;
			to_region_view.hideDirect3rdLevel = true;
			to_region_view.setRegionListener(regionListener);

			from_city_action.setOnClickListener(listener);
			to_city_action.setOnClickListener(listener);
			from_detail_action.setOnClickListener(listener);
			to_detail_action.setOnClickListener(listener);
			
			btn_next.setOnClickListener(listener);
			
		}
		
		/**
		 * Side selectors used by showView and hideView; any other value leaves every view
		 * unchanged.
		 */
		public static final int CLICK_START = 1;
		public static final int CLICK_END = 2;
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.usetruck_from_city_action:
					showView(CLICK_START);
					break;
				case R.id.usetruck_from_detail_action:
					// A detailed address needs a chosen city; a region number of 0 is the field
					// default and means no city has been picked yet.
					if (from_regionNo == 0 || TextUtils.isEmpty(from_city_action.getText())) {
						showToast("请选择起始地城市");
					} else {
						show(500, from_regionNo);
					}
					break;
				case R.id.usetruck_to_city_action:
					showView(CLICK_END);
					break;
				case R.id.usetruck_to_detail_action:
					if (to_regionNo == 0 || TextUtils.isEmpty(to_city_action.getText())) {
						showToast("请选择目的地城市");
					} else {
						show(400, to_regionNo);
					}
					break;
				case R.id.usetruck_btn_next:
					submit();
					break;

				default:
					break;
				}
			}
		};
		/**
		 * One listener serves both pickers and tells them apart by comparing the calling view.
		 * Since the two views are distinct, each event updates exactly one side.
		 */
		RegionView.RegionListener regionListener = new RegionView.RegionListener() {
			@Override
			public void regionSelected(RegionView regionView, Region region) {
				if(regionView.equals(from_region_view)){
					hideView(CLICK_START);
					from_regionNo = region.getBestId();
					from_city_str = region.getDisplayName(true);
					// Changing a city clears that side's detail text and coordinates, so submit
					// asks for a new detailed address and an address from the old city can't be
					// used.
					from_detail_str = "";
					from_region_lat = 0;
					from_region_lon = 0;
					from_detail_action.setText(from_detail_str);
					from_city_action.setText(from_city_str);
				}
				if(regionView.equals(to_region_view)){
					hideView(CLICK_END);
					to_regionNo = region.getBestId();
					to_city_str = region.getDisplayName(true);
					to_detail_str = "";
					to_region_lat = 0;
					to_region_lon = 0;
					to_detail_action.setText(to_detail_str);
					to_city_action.setText(to_city_str);
				}
			}

			@Override
			public void regionCancel(RegionView regionView) {
				if(regionView.equals(from_region_view)){
					hideView(CLICK_START);
				}
				if(regionView.equals(to_region_view)){
					hideView(CLICK_END);
				}
			}
		};
		
		private void calculateDistance(double startlat,double startlon,double endlat,double endlon){
			// A coordinate of exactly 0 counts as unset, because city selection resets the
			// coordinates to 0. Any zero shows a failure toast and no route is requested.
			if(startlat!=0&&startlon!=0&&endlat!=0&&endlon!=0){
			NaviUtil nu = new NaviUtil();
 			Location start=new Location("network");
 			Location end=new Location("network");
 			start.setLatitude(startlat);
 			start.setLongitude(startlon);
 			end.setLatitude(endlat);
 			end.setLongitude(endlon);
 			km = 0;
 			// The result arrives later in this callback, so submit returns before the text view is
 			// updated.
 			nu.CalculateDistance(start, end, new NaviUtil.CalculateDistanceListener() {
				@Override
				public void OnCalculateDistance(
						AMapNaviPath aMapNaviPath,
						List<AMapNaviGuide> aMapNaviGuides) {
					int distance =  aMapNaviPath.getAllLength();
					if(distance>0){
						// The path length is divided by 1000 and formatted to one decimal, so
						// 12345 becomes 12.345 and is shown as 12.3.
						km = distance/1000f;
						distance_result.setText("约"+String.format("%.1f", km)+"公里");
					}else {
						// A length of 0 or less is shown as a failure message in the result view
						// rather than as a toast.
						distance_result.setText("里程计算失败请重试");
					}
				}
			});
			}else {
				showToast("里程计算失败请重试");
			}
		}

		/**
		 * Checks run in a fixed order (start city, start detail, destination city, destination
		 * detail), and only the first missing item is reported.
		 */
		protected void submit() {
			if (TextUtils.isEmpty(from_city_str)
					|| TextUtils.isEmpty(from_city_str)) {
				showToast("请选择起始地城市");
				return;
			} else if (TextUtils.isEmpty(from_detail_str)) {
				showToast("请选择起始地详细地址");
				return;
			} else if (TextUtils.isEmpty(to_city_str)) {
				showToast("请选择目的地城市");
				return;
			} else if (TextUtils.isEmpty(to_detail_str)) {
				showToast("请选择目的地详细地址");
				return;
			} else {
				//选好地址进行计算，并传参
				calculateDistance(from_region_lat,from_region_lon,to_region_lat,to_region_lon);
			}
		}
		
		/**
		 * Opens one side's region picker, hides that side's normal row and shows its separator
		 * line; hideView reverses the same three views.
		 */
		protected void showView(int side) {
				switch (side) {
				case CLICK_START:
					line2show.setVisibility(View.VISIBLE);
					view2hide.setVisibility(View.GONE);
					from_region_view.setVisibility(View.VISIBLE);
					break;
				case CLICK_END:
					to_region_view.setVisibility(View.VISIBLE);
					to_view2hide.setVisibility(View.GONE);
					to_line2show.setVisibility(View.VISIBLE);
					break;
				}
		}
		
		protected void hideView(int side) {
				switch (side) {
				case CLICK_START:
					from_region_view.setVisibility(View.GONE);
					view2hide.setVisibility(View.VISIBLE);
					line2show.setVisibility(View.GONE);
					break;
				case CLICK_END:
					to_region_view.setVisibility(View.GONE);
					to_view2hide.setVisibility(View.VISIBLE);
					to_line2show.setVisibility(View.GONE);
					break;
				}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed picks are ignored, so the earlier detail address and coordinates
			// stay in place.
			if (resultCode == Activity.RESULT_OK) {
				AddressEntity entity = null;
				String content = data.getStringExtra("content");
				if (!TextUtils.isEmpty(content))
					entity = JSON.parseObject(content, AddressEntity.class);
				if (entity != null)
					setCity(requestCode, entity);
			}
		}
		
		private void setCity(int requestCode, AddressEntity entity) {
			// 400 fills the destination and 500 fills the start; other request codes are ignored.
			switch (requestCode) {
			case 400:
				to_region_lat = entity.getLat();
				to_region_lon = entity.getLon();
				to_detail_str = entity.getTitle();
				to_detail_action.setText(to_detail_str);
				endAddressEntity = entity;
				break;
			case 500:
				from_region_lat = entity.getLat();
				from_region_lon = entity.getLon();
				from_detail_str = entity.getTitle();
				from_detail_action.setText(from_detail_str);
				startAddressEntity = entity;
				break;
			default:
				break;
			}
		}
		
		/**
		 * Region numbers stay 0 until a city is selected, which the detail-address clicks check
		 * for.
		 */
		int from_regionNo;

		int to_regionNo;

		RegionView from_region_view, to_region_view;

		/**
		 * Coordinates are 0 after any city change and are set only from a returned address entity.
		 */
		double from_region_lat, from_region_lon, to_region_lat, to_region_lon;

		String from_city_str, to_city_str, from_detail_str, to_detail_str;
		
		/**
		 * The full returned entities are kept next to the copied title and coordinates.
		 */
		AddressEntity startAddressEntity = null;
		AddressEntity endAddressEntity = null;
		
		@Override
		protected void onBroadcastReceiverListener(Context context,
				Intent intent) {
			// A broadcast with this action closes the host activity if the fragment is still
			// attached; any other action goes to the base class.
			if(intent.getAction().equals("ACTION_FINISH_THE_FRONT_ACTIVITY")){
				if(getActivity()!=null){
					getActivity().finish();
				}
			}else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}
	
}
}
