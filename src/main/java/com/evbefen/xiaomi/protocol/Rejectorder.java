package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Declines an order reserved for this driver.
 */
public class Rejectorder extends HttpRequestBase {

	public Rejectorder(int orderId) {
		super("/order/truckorders/%d/rejectorder", null, null);
		setTargetId(orderId);
		setRequestType(RequestTypePost);
	}
}
