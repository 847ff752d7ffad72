/*
 * Builds a POST to /sys/complaint whose body is a ComplaintParam filled from the constructor
 * arguments, with null passed as the response type.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Complaint extends HttpRequestBase {

	public Complaint(int badUserId, int orderId, String type, String msg) {
		// No parameter object is given here; the body is built next and attached afterwards
		// through setParams.
		super("/sys/complaint", null, null);
		setRequestType(RequestTypePost);
		
		ComplaintParam params = new ComplaintParam();
		params.setReasion_type(type);
		params.setReasion_msg(msg);
		params.setBad_user_id(badUserId);
		params.setOrder_id(orderId);
		setParams(params);
	}
	
	/**
	 * Body fields keep their names exactly as spelled; bid_id has a setter, but the constructor
	 * never calls it, so it stays at its int default of 0.
	 */
	public static class ComplaintParam {
		String reasion_type;
		String reasion_msg;
		int bad_user_id;
		int order_id;
		int bid_id;
		public int getBad_user_id() {
			return bad_user_id;
		}
		public void setBad_user_id(int bad_user_id) {
			this.bad_user_id = bad_user_id;
		}
		public String getReasion_type() {
			return reasion_type;
		}
		public void setReasion_type(String reasion_type) {
			this.reasion_type = reasion_type;
		}
		public String getReasion_msg() {
			return reasion_msg;
		}
		public void setReasion_msg(String reasion_msg) {
			this.reasion_msg = reasion_msg;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
		public int getBid_id() {
			return bid_id;
		}
		public void setBid_id(int bid_id) {
			this.bid_id = bid_id;
		}
	}
}
