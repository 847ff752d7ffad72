// Stand-in for the AMap location SDK (old 1.x API): a fix. Made from an android Location, it carries
// no error. Its city is the String extra "city" of that Location, if it has one (a GPS fix has none).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	public AMapLocation(Location l) {
		super(l);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getCity() {
		return getExtras() != null ? getExtras().getString("city") : null;
	}
}
