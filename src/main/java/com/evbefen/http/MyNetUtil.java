/*
 * Reports whether the device has an active network that is currently connected, using
 * ConnectivityManager; having no active network counts as offline.
 */
package com.evbefen.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyNetUtil {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean IsCanConnectNet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
