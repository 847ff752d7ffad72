/*
 * Sends a PUT to /profile/notify whose params are a NotifyParam carrying the status; no reply
 * class is given, so nothing typed comes back.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Turns order listening off (0) or on (1).
 */
public class ProfileNotify extends HttpRequestBase {

	public ProfileNotify(int notify_status) {
		super("/profile/notify", null, null);
		setRequestType(RequestTypePut);
		NotifyParam param = new NotifyParam();
		param.setNotify_status(notify_status);
		setParams(param);
	}

	public static class NotifyParam {
		int notify_status;
		public int getNotify_status() { return notify_status; }
		public void setNotify_status(int notify_status) { this.notify_status = notify_status; }
	}
}
