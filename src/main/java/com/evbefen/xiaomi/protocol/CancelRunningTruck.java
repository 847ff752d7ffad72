/*
 * Posts a cancel for one social task with a reason body. It has no data class, so FragmentBase
 * parses the reply as a plain JSONObject.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class CancelRunningTruck extends HttpRequestBase {

	public CancelRunningTruck(int task_id, String reason) {
		super("/social/tasks/%d/cancel", null, null);
		setTargetId(task_id);
		setRequestType(RequestTypePost);
		CancelParam param = new CancelParam();
		param.setReason(reason);
		setParams(param);
	}

	public static class CancelParam {
		String reason;
		public String getReason() { return reason; }
		public void setReason(String reason) { this.reason = reason; }
	}
}
