// Stand-in for the AMap navigation SDK (old API): the navigation listener (the stand-in calls only
// onCalculateRouteSuccess).
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;

public interface AMapNaviListener {
	void onArrivedWayPoint(int index);

	void onArriveDestination();

	void onCalculateRouteFailure(int errorCode);

	void onCalculateRouteSuccess();

	void onEndEmulatorNavi();

	void onGetNavigationText(int type, String text);

	void onGpsOpenStatus(boolean open);

	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onLocationChange(AMapNaviLocation location);

	void onNaviInfoUpdated(AMapNaviInfo info);

	void onReCalculateRouteForTrafficJam();

	void onReCalculateRouteForYaw();

	void onStartNavi(int type);

	void onTrafficStatusUpdate();
}
