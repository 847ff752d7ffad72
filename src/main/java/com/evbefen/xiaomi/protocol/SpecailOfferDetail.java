/*
 * Fetches one special offer from /specialoffer/%d and reads the reply as OfferDetailData. The
 * one-argument constructor sets the target id and response class. The two-argument constructor
 * calls it first and then adds the mine flag. OfferDetailData holds the offer's route as both
 * numbers and names, its cargo, truck, price, voice clip and image fields, its deadline, and a
 * list of Comments, each naming its writer's type, name and organisation.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SpecailOfferDetail extends HttpRequestBase {

	/**
	 * setTargetId is given the offer id, matching the %d slot in the path; no params are set here.
	 */
	public SpecailOfferDetail(int offer_id) {
		super("/specialoffer/%d", null, OfferDetailData.class);
		setTargetId(offer_id);
	}

	/**
	 * mine: the offer is one of the user's own releases.
	 */
	public SpecailOfferDetail(int offer_id, boolean mine) {
		// Delegating first means the path, target id and reply class are already set before any
		// params are added.
		this(offer_id);
		if (mine) {
			// mine=1 is sent only when mine is true; with false the request has no params.
			HashMap<String, Integer> params = new HashMap<String, Integer>();
			params.put("mine", 1);
			setParams(params);
		}
	}

	/**
	 * The route is carried both as numbers (from_no, to_no) and as names (from_name, to_name). The
	 * ids offer_id, bid_id and user_id arrive as plain ints, so a missing one reads as 0.
	 */
	public static class OfferDetailData extends ResponseBase {
		int offer_id;
		int bid_id;
		int user_id;
		int from_no;
		int to_no;
		String from_name;
		String to_name;
		String msg;
		String user_name;
		int cargo_type;
		float cargo_amount;
		int price;
		int offer_type;
		String truck_length;
		String truck_type;
		String voice_name;
		int voice_duration;
		String certimg1;
		String certimg2;
		String ph_on;
		/**
		 * dead_time is a Date, as in ReleaseRecords.ReleaseItem.
		 */
		Date dead_time;
		/**
		 * comments may come back empty or absent; with no list in the reply the field stays null.
		 */
		List<Comments> comments;
		public int getOffer_id() { return offer_id; }
		public void setOffer_id(int offer_id) { this.offer_id = offer_id; }
		public int getBid_id() { return bid_id; }
		public void setBid_id(int bid_id) { this.bid_id = bid_id; }
		public int getUser_id() { return user_id; }
		public void setUser_id(int user_id) { this.user_id = user_id; }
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
		public String getUser_name() { return user_name; }
		public void setUser_name(String user_name) { this.user_name = user_name; }
		public int getCargo_type() { return cargo_type; }
		public void setCargo_type(int cargo_type) { this.cargo_type = cargo_type; }
		public float getCargo_amount() { return cargo_amount; }
		public void setCargo_amount(float cargo_amount) { this.cargo_amount = cargo_amount; }
		public int getPrice() { return price; }
		public void setPrice(int price) { this.price = price; }
		public int getOffer_type() { return offer_type; }
		public void setOffer_type(int offer_type) { this.offer_type = offer_type; }
		public String getTruck_length() { return truck_length; }
		public void setTruck_length(String truck_length) { this.truck_length = truck_length; }
		public String getTruck_type() { return truck_type; }
		public void setTruck_type(String truck_type) { this.truck_type = truck_type; }
		public String getVoice_name() { return voice_name; }
		public void setVoice_name(String voice_name) { this.voice_name = voice_name; }
		public int getVoice_duration() { return voice_duration; }
		public void setVoice_duration(int voice_duration) { this.voice_duration = voice_duration; }
		public String getCertimg1() { return certimg1; }
		public void setCertimg1(String certimg1) { this.certimg1 = certimg1; }
		public String getCertimg2() { return certimg2; }
		public void setCertimg2(String certimg2) { this.certimg2 = certimg2; }
		public String getPh_on() { return ph_on; }
		public void setPh_on(String ph_on) { this.ph_on = ph_on; }
		public Date getDead_time() { return dead_time; }
		public void setDead_time(Date dead_time) { this.dead_time = dead_time; }
		public List<Comments> getComments() { return comments; }
		public void setComments(List<Comments> comments) { this.comments = comments; }
	}

	/**
	 * user_type tells apart the kinds of commenter; org_name and user_name name the writer beside
	 * the comment text.
	 */
	public static class Comments extends ResponseBase {
		int user_type;
		String user_name;
		String org_name;
		String comment;
		public int getUser_type() { return user_type; }
		public void setUser_type(int user_type) { this.user_type = user_type; }
		public String getUser_name() { return user_name; }
		public void setUser_name(String user_name) { this.user_name = user_name; }
		public String getOrg_name() { return org_name; }
		public void setOrg_name(String org_name) { this.org_name = org_name; }
		public String getComment() { return comment; }
		public void setComment(String comment) { this.comment = comment; }
	}
}
