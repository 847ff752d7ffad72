package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * The shipper of an order the driver has bid on, as the bid's reply names him.
 */
public class OrderInfo extends HttpRequestBase {

	public OrderInfo(int orderId) {
		super("/order/truckorders/%d", null, FirmInfo.FirmInfoData.class);
		setTargetId(orderId);
	}
}
