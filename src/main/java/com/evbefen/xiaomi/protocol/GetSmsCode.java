/*
 * Builds the POST to /auth/verify that asks for a verification code for a phone number. The
 * constructor fills a RequestParam with the number, a delivery type chosen from the sms flag, and
 * device and push identifiers read from the CoreData singleton, then stores it as the request
 * parameters; the reply is parsed only as ResponseBase. The identifiers are read once, at
 * construction, so CoreData must already hold them by then.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;

public class GetSmsCode extends HttpRequestBase {

	public GetSmsCode(long phoneNum, boolean sms) {
		super("/auth/verify", null, ResponseBase.class);
		
		this.requestType = RequestTypePost;
		RequestParam params = new RequestParam();
		params.setPhone(phoneNum);
		// sms true sends type 1 and false sends type 2, so the field's own default of 1 is always
		// overwritten.
		if (sms) {
			params.setType(1);
		}
		else {
			params.setType(2);
		}
		
		params.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
		params.setChannel_id(CoreData.sharedInstance().getBaiduChannelId());
		params.setApp_version(CoreData.sharedInstance().getAppVersion());
		params.setDevice_id(CoreData.sharedInstance().getIMEI());
		params.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
		// push_provider is set to JPUSH (1), but the Baidu user and channel identifiers are still
		// filled in above.
		params.setPush_provider(RequestParam.JPUSH);
		
		this.params = params;
	}
	
	public static class RequestParam {
		private long phone;
		private int type = 1;
		private String device_id = "";
		private String baidu_user_id = "";
		private String channel_id = "";
		private String app_version;
		/**
		 * The constructor never sets app_id, so it is always sent as 1.
		 */
		private int app_id = 1;
		private int push_provider;
		public static final int BAIDU = 0;
		public static final int JPUSH = 1;
		private String jpush_user_id;
		
		public int getPush_provider() {
			return push_provider;
		}
		public void setPush_provider(int push_provider) {
			this.push_provider = push_provider;
		}
		public String getJpush_user_id() {
			return jpush_user_id;
		}
		public void setJpush_user_id(String jpush_user_id) {
			this.jpush_user_id = jpush_user_id;
		}
		public long getPhone() {
			return phone;
		}
		public void setPhone(long phone) {
			this.phone = phone;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getDevice_id() {
			return device_id;
		}
		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}
		public String getBaidu_user_id() {
			return baidu_user_id;
		}
		public void setBaidu_user_id(String baidu_user_id) {
			this.baidu_user_id = baidu_user_id;
		}
		public String getChannel_id() {
			return channel_id;
		}
		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}
		public String getApp_version() {
			return app_version;
		}
		public void setApp_version(String app_version) {
			this.app_version = app_version;
		}
		public int getApp_id() {
			return app_id;
		}
		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}
	}
}
