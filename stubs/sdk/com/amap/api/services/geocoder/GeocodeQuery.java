// Stand-in for the AMap search SDK (old API): a forward geocoding query, an address looked up within a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	String locationName, city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
