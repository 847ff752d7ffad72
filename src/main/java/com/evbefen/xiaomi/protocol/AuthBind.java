/*
 * Posts this device's Baidu push user and channel ids, together with its device id, all read from
 * the CoreData singleton, to /auth/bind. The values are read once in the constructor, so CoreData
 * must already hold them when the request is created, and later changes are not picked up.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;

public class AuthBind extends HttpRequestBase {

    public AuthBind() {
        super("/auth/bind", null, null);
        this.requestType = RequestTypePost;
        RequestParam param = new RequestParam();
        param.setBaidu_user_id(CoreData.sharedInstance().getBaiduUserId());
        param.setBaidu_channel_id(CoreData.sharedInstance().getBaiduChannelId());
        param.setDevice_id(CoreData.sharedInstance().getIMEI());
        this.params = param;
    }

    /**
     * Holder for the three string values assigned to params; any field left unset stays null.
     */
    public static class RequestParam {
        String baidu_channel_id;
        String baidu_user_id;
        String device_id;
        
        public String getBaidu_channel_id() {
            return baidu_channel_id;
        }
        public void setBaidu_channel_id(String baidu_channel_id) {
            this.baidu_channel_id = baidu_channel_id;
        }
        public String getBaidu_user_id() {
            return baidu_user_id;
        }
        public void setBaidu_user_id(String baidu_user_id) {
            this.baidu_user_id = baidu_user_id;
        }
        public String getDevice_id() {
            return device_id;
        }
        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }
    }
}
