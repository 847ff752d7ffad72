package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

/**
 * Fetches "/social/tasks" with no request data, and the reply is read as RunningTasksData.
 */
public class RunningTasks extends HttpRequestBase{

	public RunningTasks() {
		super("/social/tasks", null, RunningTasksData.class);
	}

	/**
	 * count and items are set independently, so count need not equal items.size(). items stays
	 * null if the reply never sets it.
	 */
	public static class RunningTasksData extends ResponseBase {
        int count;
        List<TasksData> items;
        
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<TasksData> getItems() {
			return items;
		}

		public void setItems(List<TasksData> items) {
			this.items = items;
		}
		
	}
	
	/**
	 * One task in the list. Every field is a plain value filled from the reply, and nothing here
	 * derives one field from another.
	 */
	public static class TasksData {
		/**
		 * Values for warning_flag. The field defaults to 0, so a task whose flag was never set
		 * reads as FLAG_NO_WARING.
		 */
		public static final int FLAG_NO_WARING = 0;//	无预警
		public static final int FLAG_MAYBE_LATE= 1;//	可能会迟到
		public static final int FLAG_HAS_LATE = 2;//	已经迟到
		public static final int FLAG_LONG_UNARRIVE = 3;//	长时间未到
		public static final int FLAG_TRUCK_LOST = 4;//	失联
		/**
		 * Values for task_status on ordinary tasks, numbered 1 to 6 in stage order, with
		 * cancellation last.
		 */
		public static final int STATUS_BID = 1;
		public static final int STATUS_FROM = 2;
		public static final int STATUS_ONWAY = 3;
		public static final int STATUS_TO = 4;
		public static final int STATUS_FINISH = 5;
		public static final int STATUS_CANCELED = 6;

		/**
		 * Values for task_status on special tasks, 10 to 60 in steps of 10. The two sets do not
		 * overlap, so a status below 10 is an ordinary stage and one of 10 or more is a special
		 * stage. A status of 0 matches neither set.
		 */
		public static final int STATUS_SPECIAL_START = 10;
		public static final int STATUS_SPECIAL_FROM = 20;
		public static final int STATUS_SPECIAL_ONWAY = 30;
		public static final int STATUS_SPECIAL_TO = 40;
		public static final int STATUS_SPECIAL_FINISH = 50;
		public static final int STATUS_SPECIAL_COMMENT = 60;
		
		/**
		 * @return the bidder_truck_length
		 */
		public String getBidder_truck_length() {
			return bidder_truck_length;
		}
		/**
		 * @param bidder_truck_length the bidder_truck_length to set
		 */
		public void setBidder_truck_length(String bidder_truck_length) {
			this.bidder_truck_length = bidder_truck_length;
		}
		/**
		 * @return the bidder_truck_type
		 */
		public String getBidder_truck_type() {
			return bidder_truck_type;
		}
		/**
		 * @param bidder_truck_type the bidder_truck_type to set
		 */
		public void setBidder_truck_type(String bidder_truck_type) {
			this.bidder_truck_type = bidder_truck_type;
		}
		/**
		 * @return the canceled
		 */
		public boolean isCanceled() {
			return canceled;
		}
		/**
		 * @param canceled the canceled to set
		 */
		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
		/**
		 * @return the truck_summary
		 */
		public String getTruck_summary() {
			return truck_summary;
		}
		/**
		 * @param truck_summary the truck_summary to set
		 */
		public void setTruck_summary(String truck_summary) {
			this.truck_summary = truck_summary;
		}
		/**
		 * @return the user_img_url
		 */
		public String getUser_img_url() {
			return user_img_url;
		}
		/**
		 * @param user_img_url the user_img_url to set
		 */
		public void setUser_img_url(String user_img_url) {
			this.user_img_url = user_img_url;
		}
		/**
		 * @return the coupon_credit
		 */
		public int getCoupon_credit() {
			return coupon_credit;
		}
		/**
		 * @param coupon_credit the coupon_credit to set
		 */
		public void setCoupon_credit(int coupon_credit) {
			this.coupon_credit = coupon_credit;
		}
		/**
		 * @return the coupon_color
		 */
		public String getCoupon_color() {
			return coupon_color;
		}
		/**
		 * @param coupon_color the coupon_color to set
		 */
		public void setCoupon_color(String coupon_color) {
			this.coupon_color = coupon_color;
		}
		/**
		 * @return the coupon_type_name
		 */
		public String getCoupon_type_name() {
			return coupon_type_name;
		}
		/**
		 * @param coupon_type_name the coupon_type_name to set
		 */
		public void setCoupon_type_name(String coupon_type_name) {
			this.coupon_type_name = coupon_type_name;
		}
		/**
		 * @return the coupon_remark
		 */
		public String getCoupon_remark() {
			return coupon_remark;
		}
		/**
		 * @param coupon_remark the coupon_remark to set
		 */
		public void setCoupon_remark(String coupon_remark) {
			this.coupon_remark = coupon_remark;
		}
		/**
		 * @return the coupon_code
		 */
		public String getCoupon_code() {
			return coupon_code;
		}
		/**
		 * @param coupon_code the coupon_code to set
		 */
		public void setCoupon_code(String coupon_code) {
			this.coupon_code = coupon_code;
		}
		/**
		 * @return the is_official
		 */
		public boolean isIs_official() {
			return is_official;
		}
		/**
		 * @param is_official the is_official to set
		 */
		public void setIs_official(boolean is_official) {
			this.is_official = is_official;
		}
		/**
		 * @return the bidder_cell_state
		 */
		public int getBidder_cell_state() {
			return bidder_cell_state;
		}
		/**
		 * @param bidder_cell_state the bidder_cell_state to set
		 */
		public void setBidder_cell_state(int bidder_cell_state) {
			this.bidder_cell_state = bidder_cell_state;
		}
		/**
		 * @return the bidder_type
		 */
		public int getBidder_type() {
			return bidder_type;
		}
		/**
		 * @param bidder_type the bidder_type to set
		 */
		public void setBidder_type(int bidder_type) {
			this.bidder_type = bidder_type;
		}
		/**
		 * @return the from_no
		 */
		public int getFrom_no() {
			return from_no;
		}
		/**
		 * @param from_no the from_no to set
		 */
		public void setFrom_no(int from_no) {
			this.from_no = from_no;
		}
		/**
		 * @return the to_no
		 */
		public int getTo_no() {
			return to_no;
		}
		/**
		 * @param to_no the to_no to set
		 */
		public void setTo_no(int to_no) {
			this.to_no = to_no;
		}
		/**
		 * @return the user_name
		 */
		public String getUser_name() {
			return user_name;
		}
		/**
		 * @param user_name the user_name to set
		 */
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
		/**
		 * @return the org_name
		 */
		public String getOrg_name() {
			return org_name;
		}
		/**
		 * @param org_name the org_name to set
		 */
		public void setOrg_name(String org_name) {
			this.org_name = org_name;
		}
		/**
		 * @return the bidder_name
		 */
		public String getBidder_name() {
			return bidder_name;
		}
		/**
		 * @param bidder_name the bidder_name to set
		 */
		public void setBidder_name(String bidder_name) {
			this.bidder_name = bidder_name;
		}
		/**
		 * @return the bidder_org_name
		 */
		public String getBidder_org_name() {
			return bidder_org_name;
		}
		/**
		 * @param bidder_org_name the bidder_org_name to set
		 */
		public void setBidder_org_name(String bidder_org_name) {
			this.bidder_org_name = bidder_org_name;
		}
		/**
		 * @return the from_name
		 */
		public String getFrom_name() {
			return from_name;
		}
		/**
		 * @param from_name the from_name to set
		 */
		public void setFrom_name(String from_name) {
			this.from_name = from_name;
		}
		/**
		 * @return the to_name
		 */
		public String getTo_name() {
			return to_name;
		}
		/**
		 * @param to_name the to_name to set
		 */
		public void setTo_name(String to_name) {
			this.to_name = to_name;
		}
		/**
		 * @return the date_time
		 */
		public String getDate_time() {
			return date_time;
		}
		/**
		 * @param date_time the date_time to set
		 */
		public void setDate_time(String date_time) {
			this.date_time = date_time;
		}
		/**
		 * @return the order_time
		 */
		public String getOrder_time() {
			return order_time;
		}
		/**
		 * @param order_time the order_time to set
		 */
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		/**
		 * @return the from_arrive_time
		 */
		public String getFrom_arrive_time() {
			return from_arrive_time;
		}
		/**
		 * @param from_arrive_time the from_arrive_time to set
		 */
		public void setFrom_arrive_time(String from_arrive_time) {
			this.from_arrive_time = from_arrive_time;
		}
		/**
		 * @return the bidder_address
		 */
		public String getBidder_address() {
			return bidder_address;
		}
		/**
		 * @param bidder_address the bidder_address to set
		 */
		public void setBidder_address(String bidder_address) {
			this.bidder_address = bidder_address;
		}
		/**
		 * @return the bidder_last_time
		 */
		public String getBidder_last_time() {
			return bidder_last_time;
		}
		/**
		 * @param bidder_last_time the bidder_last_time to set
		 */
		public void setBidder_last_time(String bidder_last_time) {
			this.bidder_last_time = bidder_last_time;
		}
		/**
		 * @return the task_id
		 */
		public int getTask_id() {
			return task_id;
		}
		/**
		 * @param task_id the task_id to set
		 */
		public void setTask_id(int task_id) {
			this.task_id = task_id;
		}
		/**
		 * @return the user_id
		 */
		public int getUser_id() {
			return user_id;
		}
		/**
		 * @param user_id the user_id to set
		 */
		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}
		/**
		 * @return the phone
		 */
		public long getPhone() {
			return phone;
		}
		/**
		 * @param phone the phone to set
		 */
		public void setPhone(long phone) {
			this.phone = phone;
		}
		/**
		 * @return the bidder_phone
		 */
		public long getBidder_phone() {
			return bidder_phone;
		}
		/**
		 * @param bidder_phone the bidder_phone to set
		 */
		public void setBidder_phone(long bidder_phone) {
			this.bidder_phone = bidder_phone;
		}
		/**
		 * @return the bidder_id
		 */
		public int getBidder_id() {
			return bidder_id;
		}
		/**
		 * @param bidder_id the bidder_id to set
		 */
		public void setBidder_id(int bidder_id) {
			this.bidder_id = bidder_id;
		}
		/**
		 * @return the task_status
		 */
		public int getTask_status() {
			return task_status;
		}
		/**
		 * @param task_status the task_status to set
		 */
		public void setTask_status(int task_status) {
			this.task_status = task_status;
		}
		/**
		 * @return the warning_flag
		 */
		public int getWarning_flag() {
			return warning_flag;
		}
		/**
		 * @param warning_flag the warning_flag to set
		 */
		public void setWarning_flag(int warning_flag) {
			this.warning_flag = warning_flag;
		}
		/**
		 * @return the bidder_poi_type
		 */
		public int getBidder_poi_type() {
			return bidder_poi_type;
		}
		/**
		 * @param bidder_poi_type the bidder_poi_type to set
		 */
		public void setBidder_poi_type(int bidder_poi_type) {
			this.bidder_poi_type = bidder_poi_type;
		}
		/**
		 * @return the bidder_dir
		 */
		public int getBidder_dir() {
			return bidder_dir;
		}
		/**
		 * @param bidder_dir the bidder_dir to set
		 */
		public void setBidder_dir(int bidder_dir) {
			this.bidder_dir = bidder_dir;
		}
		/**
		 * @return the bidder_speed
		 */
		public int getBidder_speed() {
			return bidder_speed;
		}
		/**
		 * @param bidder_speed the bidder_speed to set
		 */
		public void setBidder_speed(int bidder_speed) {
			this.bidder_speed = bidder_speed;
		}
		/**
		 * @return the from_lon
		 */
		public double getFrom_lon() {
			return from_lon;
		}
		/**
		 * @param from_lon the from_lon to set
		 */
		public void setFrom_lon(double from_lon) {
			this.from_lon = from_lon;
		}
		/**
		 * @return the from_lat
		 */
		public double getFrom_lat() {
			return from_lat;
		}
		/**
		 * @param from_lat the from_lat to set
		 */
		public void setFrom_lat(double from_lat) {
			this.from_lat = from_lat;
		}
		/**
		 * @return the to_lon
		 */
		public double getTo_lon() {
			return to_lon;
		}
		/**
		 * @param to_lon the to_lon to set
		 */
		public void setTo_lon(double to_lon) {
			this.to_lon = to_lon;
		}
		/**
		 * @return the to_lat
		 */
		public double getTo_lat() {
			return to_lat;
		}
		/**
		 * @param to_lat the to_lat to set
		 */
		public void setTo_lat(double to_lat) {
			this.to_lat = to_lat;
		}
		/**
		 * @return the bidder_lon
		 */
		public double getBidder_lon() {
			return bidder_lon;
		}
		/**
		 * @param bidder_lon the bidder_lon to set
		 */
		public void setBidder_lon(double bidder_lon) {
			this.bidder_lon = bidder_lon;
		}
		/**
		 * @return the bidder_lat
		 */
		public double getBidder_lat() {
			return bidder_lat;
		}
		/**
		 * @param bidder_lat the bidder_lat to set
		 */
		public void setBidder_lat(double bidder_lat) {
			this.bidder_lat = bidder_lat;
		}
		/**
		 * @return the from_leave_time
		 */
		public String getFrom_leave_time() {
			return from_leave_time;
		}
		/**
		 * @param from_leave_time the from_leave_time to set
		 */
		public void setFrom_leave_time(String from_leave_time) {
			this.from_leave_time = from_leave_time;
		}
		/**
		 * @return the to_arrive_time
		 */
		public String getTo_arrive_time() {
			return to_arrive_time;
		}
		/**
		 * @param to_arrive_time the to_arrive_time to set
		 */
		public void setTo_arrive_time(String to_arrive_time) {
			this.to_arrive_time = to_arrive_time;
		}
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public float getKm() {
			return km;
		}
		public void setKm(float km) {
			this.km = km;
		}
		int task_id;
		int user_id;
		/**
		 * phone and bidder_phone are longs for the same reason as in Profile: an eleven-digit
		 * number overflows int.
		 */
		long phone;
		long bidder_phone;
		int bidder_id;
		/**
		 * Holds one of the STATUS_ constants. The canceled field is separate and is not derived
		 * from STATUS_CANCELED, so the two can disagree.
		 */
		int task_status;
		/**
		 * Holds one of the FLAG_ constants above.
		 */
		int warning_flag;
		int bidder_poi_type;
		/**
		 * bidder_dir and bidder_speed are whole numbers, so any fraction is lost before it reaches
		 * this class.
		 */
		int bidder_dir;
		int bidder_speed;
		int bidder_type;
		/**
		 * These coordinates are doubles, while Profile stores org_lat and org_lon as floats. Code
		 * that compares the two must widen the floats.
		 */
		double from_lon;
		double from_lat;
		double to_lon;
		double to_lat;
		double bidder_lon;
		double bidder_lat;
		/**
		 * bidder_truck_length and truck_summary both combine type and length, but they are filled
		 * separately and may differ.
		 */
		String bidder_truck_length;//	车型带车长
		String bidder_truck_type;//	承运车辆的车型
		/**
		 * from_leave_time and to_arrive_time are kept as strings exactly as received. The same
		 * holds for end_time, date_time, order_time, from_arrive_time and bidder_last_time.
		 * Nothing here parses them or checks their format.
		 */
		String from_leave_time;//	离开起点时间
		String to_arrive_time;//	到达终点时间
		String end_time;
		boolean canceled;
		String truck_summary;//	头车汇总（由车型+车长组成）
		int from_no;
		int to_no;
		/**
		 * Distance as a float. Unlike from_no and to_no, it is not recomputed from the coordinates
		 * here.
		 */
		float km;
		String user_name;
		String user_img_url;
		String org_name;
		String bidder_name;
		String bidder_org_name;
		String from_name;
		String to_name;
		String date_time;
		String order_time;
		String from_arrive_time;
		String bidder_address;
		String bidder_last_time;
		/**
		 * The coupon fields are independent plain values. A task without a coupon simply leaves
		 * them at their defaults: 0 or null.
		 */
		int coupon_credit;//	现金券面值
		String coupon_color;//	现金券颜色
		String coupon_type_name;//	现金券类型名称
		String coupon_remark;//	现金券备注
		String coupon_code;//	现金券编号
		boolean is_official;
		/**
		 * No constants for this value are defined here. It is stored exactly as received.
		 */
		int bidder_cell_state;
	}
}
