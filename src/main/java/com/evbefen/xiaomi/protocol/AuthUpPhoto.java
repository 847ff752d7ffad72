package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Ends the certificate step: type 0 skips it, 1 says both photos are uploaded. The reply is the new session.
 */
public class AuthUpPhoto extends HttpRequestBase {

	public AuthUpPhoto(int type) {
		super("/auth/savecert/%d", null, AuthSmsCode.SessionData.class);
		setTargetId(type);
		setRequestType(RequestTypePost);
	}
}
