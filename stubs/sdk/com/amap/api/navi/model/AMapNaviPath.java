// Stand-in for the AMap navigation SDK (old API): a calculated route and its length in metres.
package com.amap.api.navi.model;

public class AMapNaviPath {
	int allLength;

	public AMapNaviPath(int allLength) {
		this.allLength = allLength;
	}

	public int getAllLength() {
		return allLength;
	}
}
