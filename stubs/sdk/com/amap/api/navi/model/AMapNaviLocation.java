// Stand-in for the AMap navigation SDK (old API): a location during navigation (a type only here).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
