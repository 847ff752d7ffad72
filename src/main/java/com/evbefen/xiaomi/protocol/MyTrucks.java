/*
 * Builds the query for a page of trucks at /social/trucks, parsed into MyTrucksData (a total, an
 * index and a list of TruckInfo). There are two constructors: the short one sends only type, page
 * and in_city as Integer values, while the long one sends them as strings and can add optional
 * filters for city, length, truck type and business scope. Each optional filter is left out of the
 * map when it has no value, so the request carries only the constraints the caller chose.
 * TruckInfo is a flat record describing one truck entry.
 */
package com.evbefen.xiaomi.protocol;

import android.text.TextUtils;

import com.evbefen.http.HttpRequestBase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MyTrucks extends HttpRequestBase implements TruckType{
	
	public MyTrucks(int type, int page, int inCity) {
		super("/social/trucks", null, MyTrucksData.class);
		
		// Values here are boxed Integers, not the strings the longer constructor puts in its map.
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("type", type);
		params.put("page", page);
		params.put("in_city", inCity);
		this.params = params;
	}
	
	public MyTrucks(int type, int page, int inCity, int cityNo, String truckLen, 
			String truckType, String biz_scope) {
		super("/social/trucks", null, MyTrucksData.class);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", Integer.toString(type));
		params.put("page", Integer.toString(page));
		params.put("in_city", Integer.toString(inCity));
		// city_no is added only for a positive cityNo; a cityNo of 0 or any negative number leaves
		// the key out, so no city filter is sent.
		if (cityNo > 0) {
			params.put("city_no", Integer.toString(cityNo));
		}
		
		// A null or empty length, or one equal to the escaped literal also checked below, is
		// skipped. Otherwise the text is URL-encoded as UTF-8 before it goes into the map, so
		// "9.6" stays "9.6", spaces become "+" and non-ASCII characters become %XX sequences.
		if (!TextUtils.isEmpty(truckLen) && !truckLen.equals("\u4e0d\u9650")) {
			try {
				params.put("length", URLEncoder.encode(truckLen, "UTF-8"));	
			}
			catch (Exception e) {
				
			}
		}
		// Truck type follows the same skip-and-encode rule; if encode throws, the key is simply
		// not added.
		if (!TextUtils.isEmpty(truckType) && !truckType.equals("\u4e0d\u9650")) {
			try {
				params.put("truck_type", URLEncoder.encode(truckType, "UTF-8"));
			}
			catch (Exception e) {
				
			}
		}
		if (!TextUtils.isEmpty(biz_scope) && !biz_scope.equals("\u4e0d\u9650")) {
			try {
				// The business-scope filter is sent under the key "name", not "biz_scope".
				params.put("name", URLEncoder.encode(biz_scope, "UTF-8"));
			}
			catch (Exception e) {
				
			}
		}

		// Stores the map as the request parameters, since the super call passed null for them.
		this.params = params;
	}
	
	/**
	 * Paged list response: total and index as returned, with items null until set.
	 */
	public static class MyTrucksData extends ResponseBase {
		int total;
		int index;
		ArrayList<TruckInfo> items;
		
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public ArrayList<TruckInfo> getItems() {
			return items;
		}
		public void setItems(ArrayList<TruckInfo> items) {
			this.items = items;
		}
	}
	
	/**
	 * Flat holder for one truck entry in items. Values such as cell_state, user_status and
	 * id_card_status are kept as raw ints, and poi_last_time as a raw string, with no parsing
	 * here.
	 */
	public static class TruckInfo {
		int id;
		long phone;
		int user_type;
		String org_name;
		String name;
		String truck_length;
		String truck_type;
		int truck_load;
		int bid_count;
		int praise_count;
		int cell_state;
		String biz_scope_names;
		String last_address;
		String poi_last_time;
		double poi_lat;
		double poi_lon;
		String tag;
		/**
		 * in_task and is_friend are booleans whose getters use the is prefix: isIn_task and
		 * isIs_friend.
		 */
		boolean in_task;
		int user_status;
		int id_card_status;
		boolean is_friend;
		int rating;
		String icons;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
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
		public int getTruck_load() {
			return truck_load;
		}
		public void setTruck_load(int truck_load) {
			this.truck_load = truck_load;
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
		public int getCell_state() {
			return cell_state;
		}
		public void setCell_state(int cell_state) {
			this.cell_state = cell_state;
		}
		public int getUser_status() {
			return user_status;
		}
		public void setUser_status(int user_status) {
			this.user_status = user_status;
		}
		public int getId_card_status() {
			return id_card_status;
		}
		public void setId_card_status(int id_card_status) {
			this.id_card_status = id_card_status;
		}
		public int getRating() {
			return rating;
		}
		public void setRating(int rating) {
			this.rating = rating;
		}
		public double getPoi_lon() {
			return poi_lon;
		}
		public void setPoi_lon(double poi_lon) {
			this.poi_lon = poi_lon;
		}
		public double getPoi_lat() {
			return poi_lat;
		}
		public void setPoi_lat(double poi_lat) {
			this.poi_lat = poi_lat;
		}
		public boolean isIn_task() {
			return in_task;
		}
		public void setIn_task(boolean in_task) {
			this.in_task = in_task;
		}
		public boolean isIs_friend() {
			return is_friend;
		}
		public void setIs_friend(boolean is_friend) {
			this.is_friend = is_friend;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
		}
		public String getOrg_name() {
			return org_name;
		}
		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getTruck_length() {
			return truck_length;
		}
		public void setTruck_length(String truck_length) {
			this.truck_length = truck_length;
		}
		public String getTruck_type() {
			return truck_type;
		}
		public void setTruck_type(String truck_type) {
			this.truck_type = truck_type;
		}
		public String getBiz_scope_names() {
			return biz_scope_names;
		}
		public void setBiz_scope_names(String biz_scope_names) {
			this.biz_scope_names = biz_scope_names;
		}
		public String getLast_address() {
			return last_address;
		}
		public void setLast_address(String last_address) {
			this.last_address = last_address;
		}
		public String getPoi_last_time() {
			return poi_last_time;
		}
		public void setPoi_last_time(String poi_last_time) {
			this.poi_last_time = poi_last_time;
		}
		public String getIcons() {
			return icons;
		}
		public void setIcons(String icons) {
			this.icons = icons;
		}
	}
}
