package com.evbefen.xiaomi_t.search;

/**
 * A place picked by DetailAddressActivity, handed back as JSON.
 */
public class AddressEntity {
	double lat;
	double lon;
	String title;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
