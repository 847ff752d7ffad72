/*
 * Request for /act/daily with no parameters and no response class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class LoginGift extends HttpRequestBase {

	public LoginGift() {
		super("/act/daily", null, null);
	}
}
