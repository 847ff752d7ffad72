/*
 * Posts a cell-location application to /lbs/cellapply, packing the requesting user id and the
 * phone number into the nested parameter object that is set as the body.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class ApplyCellLocate extends HttpRequestBase {

    public ApplyCellLocate(int request_user_id, long phone) {
        super("/lbs/cellapply", null, null);
        this.requestType = RequestTypePost;
        ApplyCellLocateParam param = new ApplyCellLocateParam();
        param.setRequest_user_id(request_user_id);
        param.setPhone(phone);
        this.setParams(param);
    }
        /**
         * Plain holder for the two body values; a field that is never set stays 0.
         */
        public static class ApplyCellLocateParam {
        int request_user_id;
        long phone;
		public int getRequest_user_id() {
			return request_user_id;
		}
		public void setRequest_user_id(int request_user_id) {
			this.request_user_id = request_user_id;
		}
		public long getPhone() {
			return phone;
		}
		public void setPhone(long phone) {
			this.phone = phone;
		}
        
    }
}
