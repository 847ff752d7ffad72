/*
 * A fragment base for pages with an AMap 2D map. init finds the MapView, feeds it onCreate and
 * listens for the map load, and the lifecycle overrides forward save, pause, resume and destroy to
 * it. updateCamera fits the camera to a set of markers and, when known, the user's own position,
 * capping zoom at 14. A fit asked for before the map has loaded is kept in cameraUpdate and
 * applied by the load listener. setMyLocationEnabled installs a location source whose listener is
 * fed by showMyLocation, so locations pushed in from outside draw the blue dot.
 */
package com.evbefen.xiaomi.base;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

public class MapFragmentBase extends FragmentBase{
	public AMap aMap;
	protected CameraUpdate cameraUpdate;
	protected MapView mapView;
	/**
	 * Set once by the load listener. updateCamera uses it to choose between moving now and
	 * deferring.
	 */
	protected boolean mapLoaded = false;
	LocationSource.OnLocationChangedListener mListener;
	/**
	 * Last location given to showMyLocation, kept so it can be replayed when the source is
	 * activated and counted in camera fits.
	 */
	Location myLocation;
	
	protected AMap.InfoWindowAdapter infoWinAdapter = new AMap.InfoWindowAdapter(){

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			View infoWindow = null;
			// 自定义信息的布局，如果为null，则使用SDK自带的。
			if(getActivity()!=null) {
				infoWindow = getActivity().getLayoutInflater().inflate(
						R.layout.map_info_window, null);
	
				TextView title = (TextView) infoWindow.findViewById(R.id.text_title);
				TextView info = (TextView) infoWindow.findViewById(R.id.text_info);
				
				// An empty title or snippet hides its line rather than showing a blank row.
				if(TextUtils.isEmpty(marker.getTitle())) {
					title.setVisibility(View.GONE);
				}else {
					title.setText(marker.getTitle());
				}
				if(TextUtils.isEmpty(marker.getSnippet())) {
					info.setVisibility(View.GONE);
				}else {
					info.setText(marker.getSnippet());
				}
			}

			return infoWindow;
		}
		
	};
	
	protected AMap.OnMarkerClickListener markerListener = new AMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker m) {

			// true consumes the click after hiding an open window. false leaves the click to the
			// map's default handling.
			if (m.isInfoWindowShown())
			{
				m.hideInfoWindow();
				return true;
			}
			
			return false;
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mapView = (MapView) rootView.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(mapLoadedListener);
	}
	
	/**
	 * 在onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，实现地图生命周期管理
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Drops any fit that was still waiting for the map to load.
		cameraUpdate = null;
	}
	
	private AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
		
		@Override
		public void onMapLoaded() {
			mapLoaded = true;
			if(cameraUpdate!=null) {
				// Applies the fit deferred by updateCamera, then caps zoom at 14 so a tight group
				// of markers is not shown too close. For example, a fit that lands at zoom 17 is
				// zoomed back out to 14.
				aMap.moveCamera(cameraUpdate);
				float zoom = aMap.getCameraPosition().zoom;
				if(zoom>14) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
				}
				cameraUpdate = null;
			}
		}
	};
	
	LocationSource locationSource = new LocationSource() {
		
		@Override
		public void deactivate() {
			mListener = null;
		}
		
		@Override
		public void activate(OnLocationChangedListener listener) {
			mListener = listener;
			// Replays the last known location so the dot appears as soon as the map asks for
			// updates.
			showMyLocation(myLocation);
		}
	};
	
	/**
	 * 开启我的位置显示
	 */
	public void setMyLocationEnabled() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(locationSource);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
	}
	
	/**
	 * 显示我的位置
	 */
	public void showMyLocation(Location location) {
		// Stored even when no listener is active, so that activate can show it later. With a
		// listener, the camera centres on it at zoom 14.
		myLocation = location;
		if (mListener != null && myLocation != null) {
			AMapLocation mapLoc = new AMapLocation(myLocation);
			mListener.onLocationChanged(mapLoc);// 显示系统小蓝点
			LatLng mapLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLatLng, 14));
		}
	}
	
	public void updateCamera(ArrayList<Marker> pointArray) {
		if(pointArray.size()==0)
			return;
		
		// With one marker and no own position, the camera centres on that marker at zoom 11
		// instead of fitting bounds. This branch moves the camera directly, without the deferral
		// used below.
		if(pointArray.size()==1 && myLocation==null) {
			Marker m = pointArray.get(0);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 11));
		}else {
	        LatLngBounds.Builder llbBuilder = LatLngBounds.builder();
			for (Marker marker : pointArray) {
				llbBuilder.include(marker.getPosition());
			}
			if(myLocation!=null) {
				LatLng mapLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
				llbBuilder.include(mapLatLng);
			}
			LatLngBounds bounds = llbBuilder.build();
	        CameraUpdate bu = CameraUpdateFactory.newLatLngBounds(bounds, AppUtil.dp2px(getActivity(), 100));
	        if(mapLoaded) {
	        	aMap.moveCamera(bu);
	        	float zoom = aMap.getCameraPosition().zoom;
	        	if(zoom>14) {
		        	aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
	        	}
	        }else {
	        	// 地图未加载完成，待onMapLoaded时再移动
	        	cameraUpdate = bu;
	        }
		}
	}


}
