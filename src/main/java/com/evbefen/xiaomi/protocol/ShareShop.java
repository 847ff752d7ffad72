package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Tells the server the goods was shared to WeChat; the reply is the number of mibi earned, as plain text.
 */
public class ShareShop extends HttpRequestBase {

	public ShareShop(int id) {
		super("/shop/%d/share", null, null);
		setTargetId(id);
	}
}
