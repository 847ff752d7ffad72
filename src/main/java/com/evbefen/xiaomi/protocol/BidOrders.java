/*
 * Request for the orders open to bids on one route, sent with from_no and to_no as parameters. The
 * reply parses into BidOrdersData, a count plus a list of BidOrder entries. BidHistory replies use
 * the same types, and ForMeOrderDialog displays a BidOrder.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.HashMap;
import java.util.List;

/**
 * Orders open for bidding on the route from_no to to_no (region ids, 0 = whole country).
 */
public class BidOrders extends HttpRequestBase {

	/**
	 * Both ids go into a String-to-Integer map, so passing 0 for both asks for the whole country.
	 */
	public BidOrders(int from_no, int to_no) {
		super("/order/truckorders/subscribe2", null, BidOrdersData.class);
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("from_no", from_no);
		params.put("to_no", to_no);
		setParams(params);
	}

	/**
	 * count comes from the server and is not compared with items.size(). items stays null if the
	 * reply has no items key.
	 */
	public static class BidOrdersData extends ResponseBase {
		int count;
		List<BidOrder> items;
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public List<BidOrder> getItems() { return items; }
		public void setItems(List<BidOrder> items) { this.items = items; }
	}

	/**
	 * order_status: 1 open, -1 bid by me, 2 taken, 3 dealt, 4 expired. cargo_type: 0 truck, 1 tons, 2 cubic metres.
	 */
	public static class BidOrder extends ResponseBase {
		/**
		 * Each field is filled by fastjson through its setter, keyed by the snake_case name used
		 * here.
		 */
		int order_id;
		int from_no;
		int to_no;
		/**
		 * ForMeOrderDialog shows org_name on one line and "from_name → to_name" on the next.
		 */
		String from_name;
		String to_name;
		double from_lat;
		double from_lon;
		float km;
		/**
		 * cargo_amount is read in the unit that cargo_type selects: cargo_type 1 with cargo_amount
		 * 12.5 means 12.5 tons, and cargo_type 2 means 12.5 cubic metres.
		 */
		int cargo_type;
		float cargo_amount;
		String truck_length;
		String truck_type;
		String order_time;
		int voice_duration;
		String voice_name;
		String org_name;
		String msg;
		/**
		 * In BidHistory replies this is the status as this driver sees it, for example -1 once the
		 * driver has bid.
		 */
		int order_status;
		int mibi_count;
		String tag;
		/**
		 * Sent back as the offerId of the BidOrder request; per that request, a non-zero value
		 * accepts an order reserved for this driver.
		 */
		int offer_id;
		int order_type;
		int broadcast_type;
		public int getOrder_id() { return order_id; }
		public void setOrder_id(int order_id) { this.order_id = order_id; }
		public int getFrom_no() { return from_no; }
		public void setFrom_no(int from_no) { this.from_no = from_no; }
		public int getTo_no() { return to_no; }
		public void setTo_no(int to_no) { this.to_no = to_no; }
		public String getFrom_name() { return from_name; }
		public void setFrom_name(String from_name) { this.from_name = from_name; }
		public String getTo_name() { return to_name; }
		public void setTo_name(String to_name) { this.to_name = to_name; }
		public double getFrom_lat() { return from_lat; }
		public void setFrom_lat(double from_lat) { this.from_lat = from_lat; }
		public double getFrom_lon() { return from_lon; }
		public void setFrom_lon(double from_lon) { this.from_lon = from_lon; }
		public float getKm() { return km; }
		public void setKm(float km) { this.km = km; }
		public int getCargo_type() { return cargo_type; }
		public void setCargo_type(int cargo_type) { this.cargo_type = cargo_type; }
		public float getCargo_amount() { return cargo_amount; }
		public void setCargo_amount(float cargo_amount) { this.cargo_amount = cargo_amount; }
		public String getTruck_length() { return truck_length; }
		public void setTruck_length(String truck_length) { this.truck_length = truck_length; }
		public String getTruck_type() { return truck_type; }
		public void setTruck_type(String truck_type) { this.truck_type = truck_type; }
		public String getOrder_time() { return order_time; }
		public void setOrder_time(String order_time) { this.order_time = order_time; }
		public int getVoice_duration() { return voice_duration; }
		public void setVoice_duration(int voice_duration) { this.voice_duration = voice_duration; }
		public String getVoice_name() { return voice_name; }
		public void setVoice_name(String voice_name) { this.voice_name = voice_name; }
		public String getOrg_name() { return org_name; }
		public void setOrg_name(String org_name) { this.org_name = org_name; }
		public String getMsg() { return msg; }
		public void setMsg(String msg) { this.msg = msg; }
		public int getOrder_status() { return order_status; }
		public void setOrder_status(int order_status) { this.order_status = order_status; }
		public int getMibi_count() { return mibi_count; }
		public void setMibi_count(int mibi_count) { this.mibi_count = mibi_count; }
		public String getTag() { return tag; }
		public void setTag(String tag) { this.tag = tag; }
		public int getOffer_id() { return offer_id; }
		public void setOffer_id(int offer_id) { this.offer_id = offer_id; }
		public int getOrder_type() { return order_type; }
		public void setOrder_type(int order_type) { this.order_type = order_type; }
		public int getBroadcast_type() { return broadcast_type; }
		public void setBroadcast_type(int broadcast_type) { this.broadcast_type = broadcast_type; }
	}
}
