// Stand-in for the Umeng update SDK's listener: status 0 = a new version is available, 1 = no update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
