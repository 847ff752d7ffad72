// Stand-in for the Umeng update SDK's answer: the new version and what it changes.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
