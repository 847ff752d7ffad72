/*
 * Requests /act/monthtop/bid and parses the reply into MonthTopData: the caller's own bid count
 * and position, plus a list of MonthTopDataItem rows, each with a user_name, an org_name and a bid
 * count. MonthTopPraise reuses the same MonthTopData shape for its own endpoint.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;

public class MonthTopBid extends HttpRequestBase {
	public MonthTopBid() {
		super("/act/monthtop/bid", null, MonthTopData.class);
	}

	public static class MonthTopData extends ResponseBase {
		int my_bid_count;
		int my_order;
		/**
		 * list stays null until setList is called.
		 */
		ArrayList<MonthTopDataItem> list;
		
		public int getMy_bid_count() {
			return my_bid_count;
		}
		public void setMy_bid_count(int my_bid_count) {
			this.my_bid_count = my_bid_count;
		}
		public int getMy_order() {
			return my_order;
		}
		public void setMy_order(int my_order) {
			this.my_order = my_order;
		}
		public ArrayList<MonthTopDataItem> getList() {
			return list;
		}
		public void setList(ArrayList<MonthTopDataItem> list) {
			this.list = list;
		}
	}
	
	public static class MonthTopDataItem {
		String user_name;
		String org_name;
		int bid_count;
		public String getUser_name() {
			return user_name;
		}
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
		public String getOrg_name() {
			return org_name;
		}
		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}
		public int getBid_count() {
			return bid_count;
		}
		public void setBid_count(int bid_count) {
			this.bid_count = bid_count;
		}
	}
}
