/*
 * Posts the JPush user id and the device id from the CoreData singleton to /auth/jbind; both are
 * read when the constructor runs, so CoreData must hold them before the request is built.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;

public class AuthJBind extends HttpRequestBase {

    public AuthJBind() {
        super("/auth/jbind", null, null);
        this.requestType = RequestTypePost;
        RequestParam param = new RequestParam();
        param.setJpush_user_id(CoreData.sharedInstance().getJpush_user_id());
        param.setDevice_id(CoreData.sharedInstance().getIMEI());
        this.params = param;
    }

    /**
     * Holder for the two strings assigned to params; unset fields stay null.
     */
    public static class RequestParam {
        String jpush_user_id;
        String device_id;
        public String getJpush_user_id() {
            return jpush_user_id;
        }
        public void setJpush_user_id(String jpush_user_id) {
            this.jpush_user_id = jpush_user_id;
        }
        public String getDevice_id() {
            return device_id;
        }
        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
        
    }
}
