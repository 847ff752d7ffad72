// Stand-in for the Umeng analytics SDK (usage statistics and online parameters): nothing is counted
// or sent, and no online parameters arrive.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}
}
