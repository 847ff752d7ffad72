package com.evbefen.xiaomi.util;

import android.app.ActivityManager;
import android.content.Context;

public class IsBackgroundUtil {

	/** True when no screen of the app is in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
