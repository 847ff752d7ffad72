// Stand-in for the AMap navigation SDK (old API): a point.
package com.amap.api.navi.model;

public class NaviLatLng {
	double latitude;
	double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
