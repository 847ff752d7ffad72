// Stand-in for the AMap search SDK (old API): an address, made from an android Address. Like the
// service, it gives "" for a part it lacks; the whole address is the Address's first line, or else
// province, city and district joined.
package com.amap.api.services.geocoder;

import android.location.Address;

public class RegeocodeAddress {
	String province, city, district, formatAddress;

	RegeocodeAddress(Address a) {
		province = orEmpty(a.getAdminArea());
		city = orEmpty(a.getLocality());
		district = orEmpty(a.getSubLocality());
		formatAddress = a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : province + city + district;
	}

	static String orEmpty(String v) {
		return v != null ? v : "";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
