// Stand-in for the AMap navigation SDK (old API): navigation progress (a type only here).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
