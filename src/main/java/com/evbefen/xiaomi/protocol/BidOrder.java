package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Bids on an order; a non-zero offer_id accepts an order reserved for this driver. The reply is the shipper.
 */
public class BidOrder extends HttpRequestBase {

	public BidOrder(int orderId, int offerId) {
		super("/order/truckorders/%d/bids", null, FirmInfo.FirmInfoData.class);
		setTargetId(orderId);
		setRequestType(RequestTypePost);
		BidParam param = new BidParam();
		param.setOffer_id(offerId);
		setParams(param);
	}

	public static class BidParam {
		int offer_id;
		public int getOffer_id() { return offer_id; }
		public void setOffer_id(int offer_id) { this.offer_id = offer_id; }
	}
}
