/*
 * POSTs to /specialoffer/{offerId}/{bidId}/call; for example, offerId 12 and bidId 7 give
 * /specialoffer/12/7/call.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class OfferCall extends HttpRequestBase {

	public OfferCall(int offerId, int bidId) {
		super("/specialoffer/"+offerId+"/"+bidId+"/call", null, ResponseBase.class);
		setRequestType(RequestTypePost);
	}

}
