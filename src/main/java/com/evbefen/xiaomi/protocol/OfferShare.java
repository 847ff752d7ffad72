package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.HashMap;

/**
 * Share of a special offer to WeChat: without shared, the page to share; with shared (WeChat said
 * it was sent), the share is recorded and mibi_count tells the mibi earned.
 */
public class OfferShare extends HttpRequestBase {

	public OfferShare(int offer_id, boolean shared) {
		super("/specialoffer/%d/share", null, ShareData.class);
		setTargetId(offer_id);
		if (shared) {
			HashMap<String, Integer> params = new HashMap<String, Integer>();
			params.put("shared", 1);
			setParams(params);
		}
	}

	public static class ShareData extends ResponseBase {
		String share_title;
		String share_desc;
		String url;
		int mibi_count;
		public String getShare_title() { return share_title; }
		public void setShare_title(String share_title) { this.share_title = share_title; }
		public String getShare_desc() { return share_desc; }
		public void setShare_desc(String share_desc) { this.share_desc = share_desc; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
		public int getMibi_count() { return mibi_count; }
		public void setMibi_count(int mibi_count) { this.mibi_count = mibi_count; }
	}
}
