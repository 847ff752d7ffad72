/*
 * Posts to a bid's deal path, with the bid id filling the %d and the time string wrapped in double
 * quotes as the body.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class AcceptBid extends HttpRequestBase {

    public AcceptBid(int bidId, String time) {
        super("/order/bids/%d/deal", null, null);
        setTargetId(bidId);
        setParams("\""+time+"\"");
        setRequestType(RequestTypePost);
    }

}
