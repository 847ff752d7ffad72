// Stand-in for the AMap search SDK (old API), a server: reverse geocoding (getFromLocation) and forward
// geocoding (getFromLocationName, the city put before the address; the listener form of API 33, which
// Robolectric's shadow answers) are handed on to android's Geocoder (under Robolectric ShadowGeocoder; a
// test sets its answer on getGeocoder(context), the one Geocoder every search of that application uses).
// Reverse geocoding runs on a background thread; both answer on the main looper: rCode 0 with the first
// address found (forward: up to 10), or rCode 1 with no address when none is found or it fails.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	static Geocoder geocoder;
	static Context geocoderApp;
	Context context;
	OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderApp != app) {
			geocoder = new Geocoder(app);
			geocoderApp = app;
		}
		return geocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) {
		listener = l;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final Geocoder g = getGeocoder(context);
		new Thread() {
			@Override
			public void run() {
				RegeocodeAddress a = null;
				try {
					List<Address> l = g.getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
					if (l != null && !l.isEmpty())
						a = new RegeocodeAddress(l.get(0));
				} catch (Exception e) {
				}
				final RegeocodeResult r = new RegeocodeResult(query, a);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onRegeocodeSearched(r, r.address != null ? 0 : 1);
					}
				});
			}
		}.start();
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		getGeocoder(context).getFromLocationName((query.city != null ? query.city : "") + query.locationName, 10,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> l) {
						answer(l);
					}

					@Override
					public void onError(String message) {
						answer(null);
					}
				});
	}

	void answer(List<Address> l) {
		final List<GeocodeAddress> r = new ArrayList<GeocodeAddress>();
		if (l != null)
			for (Address a : l)
				r.add(new GeocodeAddress(a));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(new GeocodeResult(r), r.isEmpty() ? 1 : 0);
			}
		});
	}
}
