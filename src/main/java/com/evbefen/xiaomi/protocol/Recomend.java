package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Invites a contact of the phone book, by its mobile number, to the app.
 */
public class Recomend extends HttpRequestBase {

	public Recomend(long phone) {
		super("/social/contact/%d/recomend", null, null);
		setTargetId(phone);
		setRequestType(RequestTypePost);
	}
}
