/*
 * Request for the daily red bag at /act/daily, sent with no parameters and parsed into
 * ActDailyData. Through FragmentBase, an empty reply reaches OnHttpSuccess as null.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

/**
 * Today's red bag; an empty reply means none.
 */
public class ActDaily extends HttpRequestBase {

	public ActDaily() {
		super("/act/daily", null, ActDailyData.class);
	}

	/**
	 * pic is the share thumbnail as Base64 bytes.
	 */
	public static class ActDailyData extends ResponseBase {
		/**
		 * These fields mirror the reply's JSON keys. fastjson fills them through the matching
		 * setters, so renaming a getter or setter changes the key it maps to.
		 */
		String redbag_url;
		String share_title;
		String share_desc;
		String url;
		String pic;
		String name;
		int mibi_count;
		int level;
		int log_id;
		public String getRedbag_url() { return redbag_url; }
		public void setRedbag_url(String redbag_url) { this.redbag_url = redbag_url; }
		public String getShare_title() { return share_title; }
		public void setShare_title(String share_title) { this.share_title = share_title; }
		public String getShare_desc() { return share_desc; }
		public void setShare_desc(String share_desc) { this.share_desc = share_desc; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
		public String getPic() { return pic; }
		public void setPic(String pic) { this.pic = pic; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getMibi_count() { return mibi_count; }
		public void setMibi_count(int mibi_count) { this.mibi_count = mibi_count; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public int getLog_id() { return log_id; }
		public void setLog_id(int log_id) { this.log_id = log_id; }
	}
}
