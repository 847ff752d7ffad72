/*
 * Submits a certification request to /auth/newcert and parses the reply into the same SessionData
 * class used by the SMS login. Unlike the other requests shown, the caller builds the
 * RequestParam, and it is passed straight to the base constructor instead of being assigned
 * afterwards.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Authentication extends HttpRequestBase {

    public Authentication(RequestParam param) {
        super("/auth/newcert", param, AuthSmsCode.SessionData.class);
        this.requestType = RequestTypePost;
    }
    
    public static class RequestParam {
        String user_name;
        String org_name;
        /**
         * user_type starts at 2 unless the caller sets it.
         */
        int user_type = 2;
        /**
         * Stays 0 when no recommender phone is given.
         */
        long recomend_phone;
        /**
         * The coordinates start at 0.0 if the caller never sets them.
         */
        double cert_location_lon;
        double cert_location_lat;
        /**
         * These three start as empty strings, so they are never null unless a setter passes null.
         */
        String biz_scope = "";
        String truck_type = "";
        String truck_length = "";
        /**
         * False unless set.
         */
        boolean biz_scope_incity;
        

        public boolean isBiz_scope_incity() {
			return biz_scope_incity;
		}
		public void setBiz_scope_incity(boolean biz_scope_incity) {
			this.biz_scope_incity = biz_scope_incity;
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
        public int getUser_type() {
            return user_type;
        }
        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }
        public long getRecomend_phone() {
            return recomend_phone;
        }
        public void setRecomend_phone(long recomend_phone) {
            this.recomend_phone = recomend_phone;
        }
        public String getBiz_scope() {
            return biz_scope;
        }
        public void setBiz_scope(String biz_scope) {
            this.biz_scope = biz_scope;
        }
        public String getTruck_type() {
            return truck_type;
        }
        public void setTruck_type(String truck_type) {
            this.truck_type = truck_type;
        }
        public String getTruck_length() {
            return truck_length;
        }
        public void setTruck_length(String truck_length) {
            this.truck_length = truck_length;
        }
        public double getCert_location_lon() {
            return cert_location_lon;
        }
        public void setCert_location_lon(double cert_location_lon) {
            this.cert_location_lon = cert_location_lon;
        }
        public double getCert_location_lat() {
            return cert_location_lat;
        }
        public void setCert_location_lat(double cert_location_lat) {
            this.cert_location_lat = cert_location_lat;
        }
    }
}
