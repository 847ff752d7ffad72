// Stand-in for the AMap search SDK (old API): the answer to a reverse-geocoding query.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	RegeocodeQuery query;
	RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
