/*
 * Describes a request to /profile whose reply is read into ProfileData; no parameters object is
 * attached. The constructor only passes the path, a null data argument and ProfileData.class to
 * HttpRequestBase. Unlike PostSpecialOffer and ProfileBizscope, it leaves the request type as the
 * base class sets it. ProfileData is a flat holder of account, company, truck, business-scope,
 * counter, rating, VIP and identity-card fields plus a nested SysViews.SysViewsData, each with a
 * plain getter and setter. Its biz_scope, biz_scope_incity, biz_scope_bulkcargo and org_address
 * fields are the ones ProfileBizscope sends when it updates the profile.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class Profile extends HttpRequestBase{

	public Profile() {
		// Passes null where PostSpecialOffer passes its body object, and nothing here calls
		// setParams afterwards, so this request carries no parameters object.
		super("/profile",null, ProfileData.class);
	}

	public static class ProfileData extends ResponseBase {
		/**
		 * Reuses SysViews.SysViewsData, so this nested block has exactly the fields and accessors
		 * of that class.
		 */
		private SysViews.SysViewsData views;

		public SysViews.SysViewsData getViews() {
			return views;
		}

		public void setViews(SysViews.SysViewsData views) {
			this.views = views;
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

		public String getCertimg1_min() {
			return certimg1_min;
		}

		public void setCertimg1_min(String certimg1_min) {
			this.certimg1_min = certimg1_min;
		}

		public String getCertimg2_min() {
			return certimg2_min;
		}

		public void setCertimg2_min(String certimg2_min) {
			this.certimg2_min = certimg2_min;
		}

		public int getId_card_status() {
			return id_card_status;
		}

		public void setId_card_status(int id_card_status) {
			this.id_card_status = id_card_status;
		}

		public String getId_card_no() {
			return id_card_no;
		}

		public void setId_card_no(String id_card_no) {
			this.id_card_no = id_card_no;
		}

		/**
		 * An int, not a boolean. NOTIFY_FAMILIAR_FRIEND (1) and NOTIFY_ALL_FRIEND (0) below name
		 * its values, and because 0 is Java's default, a ProfileData whose notify_status is never
		 * set reads as NOTIFY_ALL_FRIEND.
		 */
		private int notify_status;
		private String certimg1;
		private String certimg2;
		private String certimg1_min;
		private String certimg2_min;
		private int id_card_status;
		private String id_card_no;
		public int getNotify_status() {
			return notify_status;
		}

		public void setNotify_status(int notify_status) {
			this.notify_status = notify_status;
		}

		public static final int NOTIFY_FAMILIAR_FRIEND = 1;
		public static final int NOTIFY_ALL_FRIEND = 0;
		/**
		 * A float, so fractional ratings are kept; RateTask also sends its rating as a float.
		 */
		private float rating;

		private int user_id;
		private String token;// 凭证token

		private boolean is_bind;// 是否已绑定手机号
		private String user_name;// 用户名称
		/**
		 * Held as a long, so values above 2147483647, the int maximum, still fit.
		 */
		private long phone;// 手机号
		private int user_type;// 用户类型
		private String org_name;// 公司名称（单位名称）
		/**
		 * Latitude and longitude are floats here, while RunningTasks uses doubles. A float keeps
		 * about seven significant digits, so a value like 116.123456 is held only to about five
		 * decimal places.
		 */
		private float org_lat;// 公司纬度
		private float org_lon;// 公司经度
		private int mibi_count;// 物流币数量
		private String org_address;// 公司地址
		private String truck_length;// 车长
		private String truck_type;// 车型
		/**
		 * An int, so only whole values can be stored, unlike the float cargo_amount in
		 * SpecialData.
		 */
		private int truck_load;// 载重（吨）
		private String biz_scope_names;// 经营范围汉字描述
		private boolean biz_scope_incity;// 包含城际
		private String biz_scope;// 经营范围数字串
		private int truck_order_count;// 历史配货收货总数（任务总数）
		private int bid_count_today;// 今日竞价录单（点击竞价）个数
		private int task_count;// 进行中的任务总数
		private int user_status;// 承运方状态
		private String icons;

		public String getIcons() {
			return icons;
		}

		public void setIcons(String icons) {
			this.icons = icons;
		}

		public int getPraise_count() {
			return praise_count;
		}

		public void setPraise_count(int praise_count) {
			this.praise_count = praise_count;
		}

		/**
		 * Package-private, unlike the other fields, so code in com.evbefen.xiaomi.protocol can
		 * read or write it directly without going through getPraise_count or setPraise_count.
		 */
		int praise_count;

		public int getUser_status() {
			return user_status;
		}

		public void setUser_status(int user_status) {
			this.user_status = user_status;
		}

		public float getOrg_lon() {
			return org_lon;
		}

		public void setOrg_lon(float org_lon) {
			this.org_lon = org_lon;
		}

		public int getUser_id() {
			return user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public boolean isIs_bind() {
			return is_bind;
		}

		public void setIs_bind(boolean is_bind) {
			this.is_bind = is_bind;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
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

		public float getOrg_lat() {
			return org_lat;
		}

		public void setOrg_lat(float org_lat) {
			this.org_lat = org_lat;
		}

		public String getOrg_address() {
			return org_address;
		}

		public void setOrg_address(String org_address) {
			this.org_address = org_address;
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

		public int getTruck_load() {
			return truck_load;
		}

		public void setTruck_load(int truck_load) {
			this.truck_load = truck_load;
		}

		public String getBiz_scope_names() {
			return biz_scope_names;
		}

		public void setBiz_scope_names(String biz_scope_names) {
			this.biz_scope_names = biz_scope_names;
		}

		public boolean isBiz_scope_incity() {
			return biz_scope_incity;
		}

		public void setBiz_scope_incity(boolean biz_scope_incity) {
			this.biz_scope_incity = biz_scope_incity;
		}

		public String getBiz_scope() {
			return biz_scope;
		}

		public void setBiz_scope(String biz_scope) {
			this.biz_scope = biz_scope;
		}

		public int getTruck_order_count() {
			return truck_order_count;
		}

		public void setTruck_order_count(int truck_order_count) {
			this.truck_order_count = truck_order_count;
		}

		public int getBid_count_today() {
			return bid_count_today;
		}

		public void setBid_count_today(int bid_count_today) {
			this.bid_count_today = bid_count_today;
		}

		public int getTask_count() {
			return task_count;
		}

		public void setTask_count(int task_count) {
			this.task_count = task_count;
		}

		public float getRating() {
			return rating;
		}

		public void setRating(float rating) {
			this.rating = rating;
		}

		public int getMibi_count() {
			return mibi_count;
		}

		public void setMibi_count(int mibi_count) {
			this.mibi_count = mibi_count;
		}

		private boolean biz_scope_bulkcargo;
		/**
		 * An int rather than a boolean like the biz_scope flags, and this class defines no named
		 * values for it.
		 */
		private int only_friend_order;
		public int getOnly_friend_order() {
			return only_friend_order;
		}

		public void setOnly_friend_order(int only_friend_order) {
			this.only_friend_order = only_friend_order;
		}

		public int getOrder_count_today() {
			return order_count_today;
		}

		public void setOrder_count_today(int order_count_today) {
			this.order_count_today = order_count_today;
		}

		private int order_count_today;
		public boolean isBiz_scope_bulkcargo() {
			return biz_scope_bulkcargo;
		}

		public void setBiz_scope_bulkcargo(boolean biz_scope_bulkcargo) {
			this.biz_scope_bulkcargo = biz_scope_bulkcargo;
		}

		private int vip_level;//	VIP等级
		public int getVip_level() {
			return vip_level;
		}

		public void setVip_level(int vip_level) {
			this.vip_level = vip_level;
		}
	}

}
