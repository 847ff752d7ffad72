package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.HashMap;

/**
 * The current status of the listed orders; the reply maps each order id to its order_status.
 */
public class RefreshOrderStatus extends HttpRequestBase {

	public RefreshOrderStatus(String orderIds) {
		super("/order/truckorders/status", null, null);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_ids", orderIds);
		setParams(params);
	}
}
