/*
 * Logs in with a phone number and SMS code by posting to /auth/session and parsing the reply into
 * SessionData. Besides the two arguments, the constructor copies the Baidu user and channel ids,
 * the app version, the device id and the JPush user id from the CoreData singleton into
 * RequestParam, so these must be set before the request is built. Both push ids are sent, while
 * push_provider is always set to JPUSH here.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;

public class AuthSmsCode extends HttpRequestBase {

    public AuthSmsCode(long mobile, String smscode) {

        super("/auth/session", null, SessionData.class);
        this.requestType = RequestTypePost;
        RequestParam param = new RequestParam();
        param.setPhone(mobile);
        param.setVerify(smscode);
        param.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
        // The Baidu channel id is stored in the field named channel_id, not in a baidu-prefixed
        // one.
        param.setChannel_id(CoreData.sharedInstance().getBaiduChannelId());
        param.setApp_version(CoreData.sharedInstance().getAppVersion());
        param.setDevice_id(CoreData.sharedInstance().getIMEI());
        param.setPush_provider(RequestParam.JPUSH);
        param.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
        this.params = param;
    }

    /**
     * Reply fields of a session request; Authentication also uses this class as its reply type.
     */
    public static class SessionData extends ResponseBase implements UserStatus{

        /**
         * Each field starts at its Java default (null, 0 or false) until it is set.
         */
        private String token;
        private long phone;
        private int user_type;
        private String user_name;
        private String org_name;
        private int user_status;
        private boolean is_bind;
        private int user_id;
        private boolean has_biz_scope;

        public boolean isHas_biz_scope() {
			return has_biz_scope;
		}

		public void setHas_biz_scope(boolean has_biz_scope) {
			this.has_biz_scope = has_biz_scope;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
        }

		public int getUser_type() {
			return user_type;
		}

		public void setUser_type(int user_type) {
			this.user_type = user_type;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getOrg_name() {
			return org_name;
		}

		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}

		public int getUser_status() {
			return user_status;
		}

		public void setUser_status(int user_status) {
			this.user_status = user_status;
		}

		public boolean isIs_bind() {
			return is_bind;
		}

		public void setIs_bind(boolean is_bind) {
			this.is_bind = is_bind;
		}

    }

    /**
     * Request body for /auth/session; device_type starts at 3 and app_id at 1, and the constructor
     * above leaves both at those values.
     */
    public static class RequestParam {

        private long phone;
        private String verify;
        private int device_type = 3;
        private String device_id;
        private String baidu_user_id;
        private String jpush_user_id;
        private String channel_id;
        private String app_version;
        private int app_id = 1;
        /**
         * Values for push_provider. Because an int field starts at 0, a RequestParam built without
         * setPush_provider reports BAIDU, and AuthSmsCode overrides it with JPUSH (1).
         */
        public static final int BAIDU = 0;
        public static final int JPUSH = 1;
        private int push_provider;
        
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

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }

        public int getDevice_type() {
            return device_type;
        }

        public void setDevice_type(int device_type) {
            this.device_type = device_type;
        }

        public long getPhone() {
            return phone;
        }

        public void setPhone(long phone) {
            this.phone = phone;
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
