package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.List;

/**
 * The bids new on one of the user's orders; a push about a new bid carries one BidInfo.
 */
public class NewBid extends HttpRequestBase {

	public NewBid(int orderId) {
		super("/order/truckorders/%d/newbids", null, NewBidData.class);
		setTargetId(orderId);
	}

	public static class NewBidData extends ResponseBase {
		int count;
		List<BidInfo> items;
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public List<BidInfo> getItems() { return items; }
		public void setItems(List<BidInfo> items) { this.items = items; }
	}

	public static class BidInfo extends ResponseBase {
		String bidder_name;
		public String getBidder_name() { return bidder_name; }
		public void setBidder_name(String bidder_name) { this.bidder_name = bidder_name; }
	}
}
