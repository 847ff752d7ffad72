/*
 * Requests one page of the open special offers from /specialoffer and reads the reply as
 * SpecialOfferData. The constructor sends the page number as the only parameter. Each OfferData in
 * items holds one offer's route, cargo, truck, price, voice clip, share count and end_time
 * deadline.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One page (1-based) of the special offers open to bids.
 */
public class SpecialOffer extends HttpRequestBase {

	/**
	 * Only page is sent, with no page size and no filter keys.
	 */
	public SpecialOffer(int page) {
		super("/specialoffer", null, SpecialOfferData.class);
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("page", page);
		setParams(params);
	}

	/**
	 * total and index come back beside items, which holds only the requested page's offers.
	 */
	public static class SpecialOfferData extends ResponseBase {
		int total;
		int index;
		List<OfferData> items;
		public int getTotal() { return total; }
		public void setTotal(int total) { this.total = total; }
		public int getIndex() { return index; }
		public void setIndex(int index) { this.index = index; }
		public List<OfferData> getItems() { return items; }
		public void setItems(List<OfferData> items) { this.items = items; }
	}

	/**
	 * end_time is the deadline the list counts down to.
	 */
	public static class OfferData extends ResponseBase {
		/**
		 * offer_id is the id SpecailOfferDetail takes to fetch the full offer.
		 */
		int offer_id;
		/**
		 * Here end_time is a Date, while ReleaseRecords.ReleaseItem keeps end_time as a String and
		 * counts down to dead_time instead.
		 */
		Date end_time;
		/**
		 * The route comes both as numbers and as names; a missing number reads as 0.
		 */
		int from_no;
		int to_no;
		String from_name;
		String to_name;
		String msg;
		String org_name;
		String user_name;
		String truck_length;
		String truck_type;
		String voice_name;
		int voice_duration;
		int cargo_type;
		float cargo_amount;
		int price;
		int offer_type;
		int share_count;
		public int getOffer_id() { return offer_id; }
		public void setOffer_id(int offer_id) { this.offer_id = offer_id; }
		public Date getEnd_time() { return end_time; }
		public void setEnd_time(Date end_time) { this.end_time = end_time; }
		public int getFrom_no() { return from_no; }
		public void setFrom_no(int from_no) { this.from_no = from_no; }
		public int getTo_no() { return to_no; }
		public void setTo_no(int to_no) { this.to_no = to_no; }
		public String getFrom_name() { return from_name; }
		public void setFrom_name(String from_name) { this.from_name = from_name; }
		public String getTo_name() { return to_name; }
		public void setTo_name(String to_name) { this.to_name = to_name; }
		public String getMsg() { return msg; }
		public void setMsg(String msg) { this.msg = msg; }
		public String getOrg_name() { return org_name; }
		public void setOrg_name(String org_name) { this.org_name = org_name; }
		public String getUser_name() { return user_name; }
		public void setUser_name(String user_name) { this.user_name = user_name; }
		public String getTruck_length() { return truck_length; }
		public void setTruck_length(String truck_length) { this.truck_length = truck_length; }
		public String getTruck_type() { return truck_type; }
		public void setTruck_type(String truck_type) { this.truck_type = truck_type; }
		public String getVoice_name() { return voice_name; }
		public void setVoice_name(String voice_name) { this.voice_name = voice_name; }
		public int getVoice_duration() { return voice_duration; }
		public void setVoice_duration(int voice_duration) { this.voice_duration = voice_duration; }
		public int getCargo_type() { return cargo_type; }
		public void setCargo_type(int cargo_type) { this.cargo_type = cargo_type; }
		public float getCargo_amount() { return cargo_amount; }
		public void setCargo_amount(float cargo_amount) { this.cargo_amount = cargo_amount; }
		public int getPrice() { return price; }
		public void setPrice(int price) { this.price = price; }
		public int getOffer_type() { return offer_type; }
		public void setOffer_type(int offer_type) { this.offer_type = offer_type; }
		public int getShare_count() { return share_count; }
		public void setShare_count(int share_count) { this.share_count = share_count; }
	}
}
