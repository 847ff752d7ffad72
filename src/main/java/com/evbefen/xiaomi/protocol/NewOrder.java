/*
 * Sends a new truck order as a POST to /order/truckorders, passing the caller's NewOrderParam
 * straight to the base class as the parameters and expecting NewOrderData back. NewOrderParam
 * carries the route (names, coordinates and numeric codes for both ends), truck and cargo details,
 * timing, a broadcast type, a voice clip name and duration, and a contact number. The caller fills
 * it through its setters before constructing NewOrder. The reply carries the new order id and two
 * match counts.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class NewOrder extends HttpRequestBase {

	public NewOrder(NewOrderParam param) {
		// Unlike Complaint, the body object is handed to the super constructor rather than set
		// afterwards; requestType is then switched to POST.
		super("/order/truckorders", param, NewOrderData.class);
		requestType = RequestTypePost;
	}
	
	public static class NewOrderParam extends ResponseBase {
		/**
		 * Constants 1 and 4 match the int broadcast_type field, but nothing in this class checks
		 * that broadcast_type holds either of them.
		 */
		public static final int BROADCAST_ALL = 1;
		public static final int BROADCAST_MYTRUCKS = 4;
		int broadcast_type;
		String msg;
		String from_name;
		String to_name;
		/**
		 * Start and end points are stored as separate lon/lat doubles, while from_no and to_no
		 * hold an int code for each end alongside the names.
		 */
		double from_lon;
		double from_lat;
		double to_lon;
		double to_lat;
		int order_type;
		String truck_type;
		String truck_length;
		String order_time;
		int cargo_type;
		/**
		 * cargo_amount and km are floats, so they keep only about seven significant digits; for
		 * example, 1234.567 is near the limit.
		 */
		float cargo_amount;
		float km;
		int from_no;
		int to_no;
		int mibi_count;
		int for_user_id;
		/**
		 * voice_name and voice_duration describe an attached clip; voice_duration is a plain int,
		 * and no unit is stated here.
		 */
		String voice_name;
		int voice_duration;
		/**
		 * tel is a String, unlike the long phone fields in FirmInfo and MyTrucks.
		 */
		String tel;
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public int getVoice_duration() {
			return voice_duration;
		}
		public void setVoice_duration(int voice_duration) {
			this.voice_duration = voice_duration;
		}
		public int getCargo_type() {
			return cargo_type;
		}
		public void setCargo_type(int cargo_type) {
			this.cargo_type = cargo_type;
		}
		public float getCargo_amount() {
			return cargo_amount;
		}
		public void setCargo_amount(float cargo_amount) {
			this.cargo_amount = cargo_amount;
		}
		public String getVoice_name() {
			return voice_name;
		}
		public void setVoice_name(String voice_name) {
			this.voice_name = voice_name;
		}

		public float getKm() {
			return km;
		}
		public void setKm(float km) {
			this.km = km;
		}
		public int getFor_user_id() {
			return for_user_id;
		}
		public void setFor_user_id(int for_user_id) {
			this.for_user_id = for_user_id;
		}
		public int getMibi_count() {
			return mibi_count;
		}
		public void setMibi_count(int mibi_count) {
			this.mibi_count = mibi_count;
		}
		/**
		 * getFrom_no is separated from its setter, which appears further down, but the pair still
		 * reads and writes the single from_no field.
		 */
		public int getFrom_no() {
			return from_no;
		}
		public double getFrom_lon() {
			return from_lon;
		}
		public void setFrom_lon(double from_lon) {
			this.from_lon = from_lon;
		}
		public double getFrom_lat() {
			return from_lat;
		}
		public void setFrom_lat(double from_lat) {
			this.from_lat = from_lat;
		}
		public double getTo_lon() {
			return to_lon;
		}
		public void setTo_lon(double to_lon) {
			this.to_lon = to_lon;
		}
		public double getTo_lat() {
			return to_lat;
		}
		public void setTo_lat(double to_lat) {
			this.to_lat = to_lat;
		}
		
		public void setFrom_no(int from_no) {
			this.from_no = from_no;
		}
		public int getTo_no() {
			return to_no;
		}
		public void setTo_no(int to_no) {
			this.to_no = to_no;
		}
		public String getFrom_name() {
			return from_name;
		}
		public void setFrom_name(String from_name) {
			this.from_name = from_name;
		}
		public String getTo_name() {
			return to_name;
		}
		public void setTo_name(String to_name) {
			this.to_name = to_name;
		}
		public int getOrder_type() {
			return order_type;
		}
		public void setOrder_type(int order_type) {
			this.order_type = order_type;
		}
		public String getTruck_type() {
			return truck_type;
		}
		public void setTruck_type(String truck_type) {
			this.truck_type = truck_type;
		}
		public String getTruck_length() {
			return truck_length;
		}
		public void setTruck_length(String truck_length) {
			this.truck_length = truck_length;
		}
		public String getOrder_time() {
			return order_time;
		}
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		public int getBroadcast_type() {
			return broadcast_type;
		}
		public void setBroadcast_type(int broadcast_type) {
			this.broadcast_type = broadcast_type;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
	/**
	 * Reply to the POST: the order_id of the created order plus match_friends_count and
	 * match_users_count, each 0 until set.
	 */
	public static class NewOrderData extends ResponseBase {
		int order_id;
		int match_friends_count;
		int match_users_count;
		public int getMatch_friends_count() {
			return match_friends_count;
		}
		public void setMatch_friends_count(int match_friends_count) {
			this.match_friends_count = match_friends_count;
		}
		public int getMatch_users_count() {
			return match_users_count;
		}
		public void setMatch_users_count(int match_users_count) {
			this.match_users_count = match_users_count;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
	}
}
