/*
 * Fetches the bids placed on one truck order: the constructor stores the order id as targetId,
 * which fills the %d in the path, and the reply is parsed into RecordData. RecordData carries a
 * count and a list of RecordItem, each describing one bid with its bidder, quote, status and the
 * bidder's last reported position. No parameters are sent, and the default request type is kept.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.List;

public class BidRecords extends HttpRequestBase {
    public BidRecords(int id) {
        super("/order/truckorders/%d/bids", null, RecordData.class);
        this.targetId = id;
    }

    /**
     * One bid. The fields from truck_type down are declared after the accessors, which Java
     * allows, so the full field list is split across both ends of the class.
     */
    public static class RecordItem extends ResponseBase {

        int bid_id;
        int order_id;
        String order_time;
        int bidder_id;    
        String bidder_name;
        String bidder_org;
        int rating;
        int praise_count;
        int bidder_type;        
        int bid_status;
        /**
         * The bidder's phone is held as a long, as are the phone fields in the other requests.
         */
        long bidder_phone;
        
		public double getFrom_distance() {
			return from_distance;
		}
		public void setFrom_distance(double from_distance) {
			this.from_distance = from_distance;
		}
		public String getOrder_time() {
			return order_time;
		}
		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
		public long getBidder_phone() {
			return bidder_phone;
		}
		public void setBidder_phone(long bidder_phone) {
			this.bidder_phone = bidder_phone;
		}
		public int getBid_id() {
			return bid_id;
		}
		public void setBid_id(int bid_id) {
			this.bid_id = bid_id;
		}
		public int getBidder_id() {
			return bidder_id;
		}
		public void setBidder_id(int bidder_id) {
			this.bidder_id = bidder_id;
		}
		public int getRating() {
			return rating;
		}
		public void setRating(int rating) {
			this.rating = rating;
		}
		public int getPraise_count() {
			return praise_count;
		}
		public void setPraise_count(int praise_count) {
			this.praise_count = praise_count;
		}
		public int getBidder_type() {
			return bidder_type;
		}
		public void setBidder_type(int bidder_type) {
			this.bidder_type = bidder_type;
		}
		public int getBid_status() {
			return bid_status;
		}
		public void setBid_status(int bid_status) {
			this.bid_status = bid_status;
		}
		public String getBidder_name() {
			return bidder_name;
		}
		public void setBidder_name(String bidder_name) {
			this.bidder_name = bidder_name;
		}
		public String getBidder_org() {
			return bidder_org;
		}
		public void setBidder_org(String bidder_org) {
			this.bidder_org = bidder_org;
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
		public String getPoi_last_address() {
			return poi_last_address;
		}
		public void setPoi_last_address(String poi_last_address) {
			this.poi_last_address = poi_last_address;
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
		public String getBid_time() {
			return bid_time;
		}
		public void setBid_time(String bid_time) {
			this.bid_time = bid_time;
		}
		public float getQuote_price() {
			return quote_price;
		}
		public void setQuote_price(float quote_price) {
			this.quote_price = quote_price;
		}
		public String getTag() {
			return tag;
		}
		public void setTag(String tag) {
			this.tag = tag;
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
		String truck_type;
		String truck_length;
		String poi_last_address;
		String poi_last_time;
		/**
		 * Position paired with poi_last_address and poi_last_time; both values read 0.0 when
		 * unset.
		 */
		double poi_lat;
		double poi_lon;
		String icons;
		String bid_time;
		/**
		 * The quote is a float, while the coordinates and from_distance are doubles.
		 */
		float quote_price;
		String tag;
		double from_distance;
        /**
         * is_deal gets the accessor isIs_deal, which is the bean prefix added to the field name as
         * it stands.
         */
        boolean is_deal;
		public boolean isIs_deal() {
			return is_deal;
		}
		public void setIs_deal(boolean is_deal) {
			this.is_deal = is_deal;
		}
    }
    
    /**
     * Reply wrapper: count is its own field, and nothing here ties it to items.size(); items stays
     * null until set.
     */
    public static class RecordData extends ResponseBase {
        int count;
        List<RecordItem> items;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public List<RecordItem> getItems() {
			return items;
		}
		public void setItems(List<RecordItem> items) {
			this.items = items;
		}
    }
}
