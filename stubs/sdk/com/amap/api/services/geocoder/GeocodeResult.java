// Stand-in for the AMap search SDK (old API): the answer to a forward geocoding query (never asked here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
