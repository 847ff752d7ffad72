/*
 * Wraps the AMap navigation engine to compute a driving route between two locations and hand the
 * route and its guide list to a one-shot callback. The constructor binds the shared AMapNavi
 * instance to naviListener; CalculateDistance stores the callback and starts the calculation, and
 * the success or failure event delivers the result and clears the callback.
 */
package com.evbefen.xiaomi.util;

import android.location.Location;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.evbefen.xiaomi_t.CoreData;

import java.util.ArrayList;
import java.util.List;

public class NaviUtil {
	public interface CalculateDistanceListener {
		public void OnCalculateDistance(AMapNaviPath naviPath,List<AMapNaviGuide> guideList);
	}
	
	AMapNavi mapNavi;
	
	public NaviUtil(){
		// naviListener is a field initializer, so it is already assigned when the constructor body
		// registers it.
		mapNavi = AMapNavi.getInstance(CoreData.sharedInstance().getApplicationContext());
		mapNavi.setAMapNaviListener(naviListener);
	}
	
	AMapNaviListener naviListener = new AMapNaviListener() {
		@Override
		public void onArrivedWayPoint(int arg0) {

		}

		@Override
		public void onArriveDestination() {

		}

		@Override
		public void onCalculateRouteFailure(int arg0) {
			// Failure reports a null path and guide list, then drops the callback so it fires only
			// once.
			if(calculateDistanceListener!=null){
				calculateDistanceListener.OnCalculateDistance(null, null);
				calculateDistanceListener = null;
			}
		}

		@Override
		public void onCalculateRouteSuccess() {
			if(calculateDistanceListener!=null){
				calculateDistanceListener.OnCalculateDistance(mapNavi.getNaviPath(), mapNavi.getNaviGuideList());
				calculateDistanceListener = null;
			}
		}

		@Override
		public void onEndEmulatorNavi() {

		}

		@Override
		public void onGetNavigationText(int arg0, String arg1) {

		}

		@Override
		public void onGpsOpenStatus(boolean arg0) {

		}

		@Override
		public void onInitNaviFailure() {

		}

		@Override
		public void onInitNaviSuccess() {

		}

		@Override
		public void onLocationChange(AMapNaviLocation arg0) {

		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {

		}

		@Override
		public void onReCalculateRouteForTrafficJam() {

		}

		@Override
		public void onReCalculateRouteForYaw() {

		}

		@Override
		public void onStartNavi(int arg0) {

		}

		@Override
		public void onTrafficStatusUpdate() {

		}
	};
	
	/**
	 * Only one receiver is pending; calling CalculateDistance again before a result arrives
	 * replaces it, and the earlier receiver is never called.
	 */
	CalculateDistanceListener calculateDistanceListener;
	
	public void CalculateDistance(Location from,Location to,CalculateDistanceListener recevier){
		calculateDistanceListener = recevier;
		NaviLatLng fromPoint = new NaviLatLng(from.getLatitude(), from.getLongitude());
		NaviLatLng toPoint = new NaviLatLng(to.getLatitude(), to.getLongitude());
		List<NaviLatLng> fromList = new ArrayList<NaviLatLng>();
		List<NaviLatLng> toList = new ArrayList<NaviLatLng>();
		fromList.add(fromPoint);
		toList.add(toPoint);
		// One start and one end point, no waypoints, default driving strategy; the result arrives
		// later through naviListener.
		mapNavi.calculateDriveRoute(fromList, toList, null, AMapNavi.DrivingDefault);
	}
}
