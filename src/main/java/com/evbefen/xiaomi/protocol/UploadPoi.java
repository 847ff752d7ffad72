/*
 * Posts the device's position to /lbs/poi. The caller fills a RequestParam with phone, user type,
 * coordinates, heading, speed, time and address parts. No reply class is given.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class UploadPoi extends HttpRequestBase {

	public UploadPoi(RequestParam param) {
		// The param object is passed as the constructor's second argument instead of through
		// setParams, as the other requests in this package do.
		super("/lbs/poi", param, null);
		setRequestType(RequestTypePost);
	}

	public static class RequestParam {
		long phone;
		int user_type;
		/**
		 * lon and lat are doubles and dir and speed are floats; fields left unset go out as 0 or
		 * null.
		 */
		double lon;
		double lat;
		float dir;
		float speed;
		String time;
		String province;
		String city;
		String district;
		String address;
		public long getPhone() { return phone; }
		public void setPhone(long phone) { this.phone = phone; }
		public int getUser_type() { return user_type; }
		public void setUser_type(int user_type) { this.user_type = user_type; }
		public double getLon() { return lon; }
		public void setLon(double lon) { this.lon = lon; }
		public double getLat() { return lat; }
		public void setLat(double lat) { this.lat = lat; }
		public float getDir() { return dir; }
		public void setDir(float dir) { this.dir = dir; }
		public float getSpeed() { return speed; }
		public void setSpeed(float speed) { this.speed = speed; }
		public String getTime() { return time; }
		public void setTime(String time) { this.time = time; }
		public String getProvince() { return province; }
		public void setProvince(String province) { this.province = province; }
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
		public String getDistrict() { return district; }
		public void setDistrict(String district) { this.district = district; }
		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
	}
}
