// Stand-in for the AMap navigation SDK (old API): a guide step of a route (a type only here).
package com.amap.api.navi.model;

public class AMapNaviGuide {
}
