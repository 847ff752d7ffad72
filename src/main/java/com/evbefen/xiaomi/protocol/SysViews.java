/*
 * Fetches the server-configured views from /sys/views and reads the reply as SysViewsData. Each
 * SysViewsItem says which container it belongs in, what its content_link opens according to
 * content_type, and which image or view_url to show.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.ArrayList;

public class SysViews extends HttpRequestBase {

	public SysViews() {
		super("/sys/views", null, SysViewsData.class);
	}

	public static class SysViewsData extends ResponseBase {
		/**
		 * items is typed ArrayList rather than List, so callers and the setter must use that
		 * concrete class.
		 */
		ArrayList<SysViewsItem> items;
		public ArrayList<SysViewsItem> getItems() { return items; }
		public void setItems(ArrayList<SysViewsItem> items) { this.items = items; }
	}

	/**
	 * container "F1" or empty: home banner, "TT": running orders. content_type 1: web page, 2: activity class name.
	 */
	public static class SysViewsItem extends ResponseBase {
		String container;
		int content_type;
		String content_link;
		String view_url;
		int view_type;
		public String getContainer() { return container; }
		public void setContainer(String container) { this.container = container; }
		public int getContent_type() { return content_type; }
		public void setContent_type(int content_type) { this.content_type = content_type; }
		public String getContent_link() { return content_link; }
		public void setContent_link(String content_link) { this.content_link = content_link; }
		public String getView_url() { return view_url; }
		public void setView_url(String view_url) { this.view_url = view_url; }
		public int getView_type() { return view_type; }
		public void setView_type(int view_type) { this.view_type = view_type; }
	}
}
