package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Logs out: ends the session on the server.
 */
public class DeleteSession extends HttpRequestBase {

	public DeleteSession() {
		super("/auth/session", null, null);
		setRequestType(RequestTypeDelete);
	}
}
