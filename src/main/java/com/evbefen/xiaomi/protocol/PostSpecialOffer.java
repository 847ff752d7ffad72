/*
 * Builds a POST request to /specialoffer. Its body is a SpecialData holding an offer's truck,
 * cargo, route, price, voice and mibi details, and the reply is read into SpecialInfo. The
 * constructor passes the path, the SpecialData and SpecialInfo.class to HttpRequestBase, then
 * changes the request type to POST. SpecialInfo returns an offer_id, a need_mibi_count, a
 * publish_status named by PUBLISH_SUCCESS and PUBLISH_FAIL, and a display_msg. Both classes carry
 * need_mibi_count under the same name, so a value read from a SpecialInfo reply can be put into a
 * new SpecialData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class PostSpecialOffer extends HttpRequestBase {

	public PostSpecialOffer(SpecialData data) {
		super("/specialoffer", data, SpecialInfo.class);
		// requestType is an inherited field, and this assignment runs after super(), so it
		// replaces whatever type the base constructor set and the request goes out as POST.
		requestType = RequestTypePost;
	}



	public static class SpecialData {
/**
 * The first constructor has no parameter for this field, so it stays at Java's default of 0 there;
 * only the second constructor or setNeed_mibi_count gives it another value.
 */
private int need_mibi_count;

/**
 * Takes every field except need_mibi_count, in declaration order, with truck_type first and
 * cargo_amount, the only float, last.
 */
public SpecialData(String truck_type,
		String truck_length, String msg, String voice_name,
		int offer_type, int from_no, int to_no, int cargo_type, int price,
		int voice_duration, int avaliable_hours, int total_mibi_count,
		float cargo_amount) {
	this.truck_type = truck_type;
	this.truck_length = truck_length;
	this.msg = msg;
	this.voice_name = voice_name;
	this.offer_type = offer_type;
	this.from_no = from_no;
	this.to_no = to_no;
	this.cargo_type = cargo_type;
	this.price = price;
	this.voice_duration = voice_duration;
	this.avaliable_hours = avaliable_hours;
	this.total_mibi_count = total_mibi_count;
	this.cargo_amount = cargo_amount;
}

public int getNeed_mibi_count() {
	return need_mibi_count;
}
public void setNeed_mibi_count(int need_mibi_count) {
	this.need_mibi_count = need_mibi_count;
}


/**
 * Same as the first constructor with need_mibi_count added as the leading argument. Both
 * constructors take nine ints in a row, offer_type through total_mibi_count, so swapping two of
 * them at a call site still compiles and quietly stores the values in the wrong fields.
 */
public SpecialData(int need_mibi_count,String truck_type,
		String truck_length, String msg, String voice_name,
		int offer_type, int from_no, int to_no, int cargo_type, int price,
		int voice_duration, int avaliable_hours, int total_mibi_count,
		float cargo_amount) {
	this.need_mibi_count = need_mibi_count;
	this.truck_type = truck_type;
	this.truck_length = truck_length;
	this.msg = msg;
	this.voice_name = voice_name;
	this.offer_type = offer_type;
	this.from_no = from_no;
	this.to_no = to_no;
	this.cargo_type = cargo_type;
	this.price = price;
	this.voice_duration = voice_duration;
	this.avaliable_hours = avaliable_hours;
	this.total_mibi_count = total_mibi_count;
	this.cargo_amount = cargo_amount;
}
		private String truck_type;//	车型
		private String truck_length;
		private String msg;//	消息内容
		private String voice_name;//	语音的文件名(不带目录)
		private int offer_type;//	发布位置
		private int from_no;//	起点编号
		private int to_no;//	终点编号
		private int cargo_type;//	货物类型
		private int price;//	价格
		private int voice_duration;//	语音的时长（单位是秒）
		private int avaliable_hours;//	信息有效的小时数
		private int total_mibi_count;//	扣米币上限
		private float cargo_amount;//	吨位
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
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getVoice_name() {
			return voice_name;
		}
		public void setVoice_name(String voice_name) {
			this.voice_name = voice_name;
		}
		public int getOffer_type() {
			return offer_type;
		}
		public void setOffer_type(int offer_type) {
			this.offer_type = offer_type;
		}
		public int getFrom_no() {
			return from_no;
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
		public int getCargo_type() {
			return cargo_type;
		}
		public void setCargo_type(int cargo_type) {
			this.cargo_type = cargo_type;
		}
		public int getPrice() {
			return price;
		}
		public void setPrice(int price) {
			this.price = price;
		}
		public int getVoice_duration() {
			return voice_duration;
		}
		public void setVoice_duration(int voice_duration) {
			this.voice_duration = voice_duration;
		}
		public int getAvaliable_hours() {
			return avaliable_hours;
		}
		public void setAvaliable_hours(int avaliable_hours) {
			this.avaliable_hours = avaliable_hours;
		}
		public int getTotal_mibi_count() {
			return total_mibi_count;
		}
		public void setTotal_mibi_count(int total_mibi_count) {
			this.total_mibi_count = total_mibi_count;
		}
		public float getCargo_amount() {
			return cargo_amount;
		}
		public void setCargo_amount(float cargo_amount) {
			this.cargo_amount = cargo_amount;
		}
		
		}

	/**
	 * Reply to the POST. publish_status is a plain int: the two constants below name the values 1
	 * and 2, and a publish_status that is never set stays 0, which matches neither constant.
	 */
	public static class SpecialInfo extends ResponseBase {

		public static final int PUBLISH_SUCCESS = 1;
		public static final int PUBLISH_FAIL = 2;
		private int offer_id;
		private int need_mibi_count;
		private int publish_status;//	见前面的枚举定义
		private String display_msg;//	显示的消息
		public int getOffer_id() {
			return offer_id;
		}
		public void setOffer_id(int offer_id) {
			this.offer_id = offer_id;
		}
		public int getNeed_mibi_count() {
			return need_mibi_count;
		}
		public void setNeed_mibi_count(int need_mibi_count) {
			this.need_mibi_count = need_mibi_count;
		}
		public int getPublish_status() {
			return publish_status;
		}
		public void setPublish_status(int publish_status) {
			this.publish_status = publish_status;
		}
		public String getDisplay_msg() {
			return display_msg;
		}
		public void setDisplay_msg(String display_msg) {
			this.display_msg = display_msg;
		}

	}
}
