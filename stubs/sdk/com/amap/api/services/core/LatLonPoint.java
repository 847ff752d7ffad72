// Stand-in for the AMap search SDK (old API): a point.
package com.amap.api.services.core;

public class LatLonPoint {
	double latitude;
	double longitude;

	public LatLonPoint(double latitude, double longitude) {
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
