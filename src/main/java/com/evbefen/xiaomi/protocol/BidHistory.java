package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * The orders the driver has bid on today, each with its order_status as he sees it.
 */
public class BidHistory extends HttpRequestBase {

	public BidHistory() {
		super("/order/truckorders/bids", null, BidOrders.BidOrdersData.class);
	}
}
