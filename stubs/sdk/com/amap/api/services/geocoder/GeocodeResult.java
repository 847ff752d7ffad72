// Stand-in for the AMap search SDK (old API): the answer to a forward geocoding query.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
