// Stand-in for the AMap navigation SDK (old API), the routing service: a driving route's length is
// the great-circle distance in metres along from -> way points -> to; the answer comes on the main
// looper, as the service answers later. The route has no guide steps.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;

	static AMapNavi instance;
	AMapNaviListener listener;
	AMapNaviPath path;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener l) {
		listener = l;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
			List<NaviLatLng> wayPoints, int strategy) {
		List<NaviLatLng> pts = new ArrayList<NaviLatLng>();
		pts.add(from.get(0));
		if (wayPoints != null)
			pts.addAll(wayPoints);
		pts.add(to.get(0));
		double m = 0;
		for (int i = 1; i < pts.size(); i++)
			m += distance(pts.get(i - 1), pts.get(i));
		final AMapNaviPath p = new AMapNaviPath((int) Math.round(m));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				path = p;
				if (listener != null)
					listener.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	static double distance(NaviLatLng a, NaviLatLng b) {
		double f1 = Math.toRadians(a.getLatitude()), f2 = Math.toRadians(b.getLatitude());
		double df = f2 - f1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	public List<AMapNaviGuide> getNaviGuideList() {
		return new ArrayList<AMapNaviGuide>();
	}
}
