package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Tells the server the order was shared to WeChat; the reply is the number of mibi earned, as plain text.
 */
public class ShareOrder extends HttpRequestBase {

	public ShareOrder(int id) {
		super("/order/truckorders/%d/share", null, null);
		setTargetId(id);
	}
}
