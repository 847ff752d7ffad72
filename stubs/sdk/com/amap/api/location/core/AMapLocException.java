// Stand-in for the AMap location SDK (old 1.x API): the error a fix carries (0 = none).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
