// Stand-in for the Umeng update SDK (asks the update service for a newer app version). The answer
// comes on the main looper, as the service answers later: "no update" (1), unless a test has
// offered a new version with setTestUpdate (then 0 with that version). startDownload only records
// what was asked for (getDownload).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	static UmengUpdateListener listener;
	static UpdateResponse testUpdate;
	static UpdateResponse download;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		final UpdateResponse r = testUpdate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUpdateReturned(r != null ? 0 : 1, r);
			}
		});
	}

	public static void startDownload(Context context, UpdateResponse response) {
		download = response;
	}

	/** For tests: the version the service offers from now on (null: none); clears the recorded download. */
	public static void setTestUpdate(UpdateResponse r) {
		testUpdate = r;
		download = null;
	}

	/** For tests: the version whose download was last started, or null. */
	public static UpdateResponse getDownload() {
		return download;
	}
}
