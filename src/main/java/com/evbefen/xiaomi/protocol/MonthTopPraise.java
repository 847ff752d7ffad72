/*
 * Requests /act/monthtop/praise and parses the reply with MonthTopBid's MonthTopData class.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class MonthTopPraise extends HttpRequestBase {
	public MonthTopPraise() {
		super("/act/monthtop/praise", null, MonthTopBid.MonthTopData.class);
	}

}
