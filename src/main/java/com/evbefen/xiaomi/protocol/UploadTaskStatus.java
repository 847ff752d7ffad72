/*
 * Posts one task's status and coordinates to /social/tasks/%d/status. The constructor sets the
 * target id, switches the request to POST and then sets a TaskStatusParam as params. No reply
 * class is given.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Reports the truck's position for a running task: status 1 at the loading place, 2 at a later step.
 */
public class UploadTaskStatus extends HttpRequestBase {

	public UploadTaskStatus(int task_id, int status, double lat, double lon) {
		super("/social/tasks/%d/status", null, null);
		setTargetId(task_id);
		setRequestType(RequestTypePost);
		// lat and lon are passed to the constructor in that order, so callers must not swap them.
		TaskStatusParam param = new TaskStatusParam();
		param.setStatus(status);
		param.setLat(lat);
		param.setLon(lon);
		setParams(param);
	}

	public static class TaskStatusParam {
		int status;
		double lat;
		double lon;
		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
		public double getLat() { return lat; }
		public void setLat(double lat) { this.lat = lat; }
		public double getLon() { return lon; }
		public void setLon(double lon) { this.lon = lon; }
	}
}
