/*
 * Describes the request for one firm's profile: the path template /social/firms/%d goes to the
 * base class with FirmInfoData as the response type, and the firm id is handed over separately
 * through setTargetId. FirmInfoData is a plain holder with one field per value, and FirmList
 * reuses it for each entry in its page of results, so a change to a field here affects both
 * responses.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class FirmInfo extends HttpRequestBase {
	public FirmInfo(int firmId) {
		// The null second argument means there is no parameter object; the only input is the id
		// supplied by setTargetId below.
		super("/social/firms/%d", null, FirmInfoData.class);
		
		setTargetId(firmId);
	}
	/**
	 * Every field is package-private and has a plain getter/setter pair with no validation, so
	 * values come back exactly as set, and a field that is never set keeps its Java default (0,
	 * 0.0, false or null).
	 */
	public static class FirmInfoData extends ResponseBase {
		int id;
		String name;
		long phone;
		int user_type;
		String org_name;
		int order_count;
		int bid_count;
		int praise_count;
		String biz_scope;
		String biz_scope_names;
		String org_address;
		double org_lon;
		double org_lat;
		String certimg1;
		String certimg2;
		/**
		 * Because the boolean field is named is_friend, its bean-style getter becomes isIs_friend.
		 */
		boolean is_friend;
		long order_phone;
		
		
		public long getOrder_phone() {
			return order_phone;
		}
		public void setOrder_phone(long order_phone) {
			this.order_phone = order_phone;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public long getPhone() {
			return phone;
		}
		public void setPhone(long phone) {
			this.phone = phone;
		}
		public int getUser_type() {
			return user_type;
		}
		public void setUser_type(int user_type) {
			this.user_type = user_type;
		}
		public String getOrg_name() {
			return org_name;
		}
		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}
		public int getOrder_count() {
			return order_count;
		}
		public void setOrder_count(int order_count) {
			this.order_count = order_count;
		}
		public int getBid_count() {
			return bid_count;
		}
		public void setBid_count(int bid_count) {
			this.bid_count = bid_count;
		}
		public int getPraise_count() {
			return praise_count;
		}
		public void setPraise_count(int praise_count) {
			this.praise_count = praise_count;
		}
		public String getBiz_scope() {
			return biz_scope;
		}
		public void setBiz_scope(String biz_scope) {
			this.biz_scope = biz_scope;
		}
		public String getBiz_scope_names() {
			return biz_scope_names;
		}
		public void setBiz_scope_names(String biz_scope_names) {
			this.biz_scope_names = biz_scope_names;
		}
		public String getOrg_address() {
			return org_address;
		}
		public void setOrg_address(String org_address) {
			this.org_address = org_address;
		}
		public double getOrg_lon() {
			return org_lon;
		}
		public void setOrg_lon(double org_lon) {
			this.org_lon = org_lon;
		}
		public double getOrg_lat() {
			return org_lat;
		}
		public void setOrg_lat(double org_lat) {
			this.org_lat = org_lat;
		}
		public String getCertimg1() {
			return certimg1;
		}
		public void setCertimg1(String certimg1) {
			this.certimg1 = certimg1;
		}
		public String getCertimg2() {
			return certimg2;
		}
		public void setCertimg2(String certimg2) {
			this.certimg2 = certimg2;
		}
		public boolean isIs_friend() {
			return is_friend;
		}
		public void setIs_friend(boolean is_friend) {
			this.is_friend = is_friend;
		}
	}
}
