// Stand-in for the AMap location SDK (old 1.x API), a device: it hands on to android's
// LocationManager (under Robolectric its shadow feeds the fixes). "gps" asks the GPS provider,
// "lbs" the network provider; each fix comes to the listener as an AMapLocation.
// Each getInstance makes its own proxy; destroy drops every request this proxy made.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	LocationManager lm;
	Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

	LocationManagerProxy(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The stand-in's "lbs" requests use the network provider alone. */
	public void setGpsEnable(boolean enable) {
	}

	public boolean isProviderEnabled(String provider) {
		return lm.isProviderEnabled(provider);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		requests.put(listener, l);
		lm.requestLocationUpdates("gps".equals(provider) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER, Math.max(0, minTime), minDistance, l,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = requests.remove(listener);
		if (l != null)
			lm.removeUpdates(l);
	}

	public void destroy() {
		for (LocationListener l : requests.values())
			lm.removeUpdates(l);
		requests.clear();
	}
}
