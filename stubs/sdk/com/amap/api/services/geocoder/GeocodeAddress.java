// Stand-in for the AMap search SDK (old API): a place found by forward geocoding, made from an android
// Address; parts it lacks are "", the whole address is as in RegeocodeAddress.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	RegeocodeAddress address;
	LatLonPoint point;

	GeocodeAddress(Address a) {
		address = new RegeocodeAddress(a);
		point = new LatLonPoint(a.getLatitude(), a.getLongitude());
	}

	public String getFormatAddress() {
		return address.getFormatAddress();
	}

	public String getCity() {
		return address.getCity();
	}

	public String getDistrict() {
		return address.getDistrict();
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
