package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Tells the server the bid was shared to WeChat; the reply is the number of mibi earned, as plain text.
 */
public class ShareBid extends HttpRequestBase {

	public ShareBid(int id) {
		super("/order/bids/%d/share", null, null);
		setTargetId(id);
	}
}
