/*
 * Fetches one page of the user's mibi history from /profile/mibi and reads the reply as
 * MyMibiDetailData. The constructor puts the page number into a params map that it hands to
 * setParams. The reply's items list holds one MyMibiDetailItem per entry, each with its time,
 * display text and amount, and total and index come back beside the list.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.HashMap;
import java.util.List;

public class MyMibiDetail extends HttpRequestBase {

	public MyMibiDetail(int page) {
		super("/profile/mibi", null, MyMibiDetailData.class);
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		// The page number is the only parameter sent; no page size is passed.
		params.put("page", page);
		setParams(params);
	}

	public static class MyMibiDetailData extends ResponseBase {
		int total;
		int index;
		List<MyMibiDetailItem> items;
		public int getTotal() { return total; }
		public void setTotal(int total) { this.total = total; }
		public int getIndex() { return index; }
		public void setIndex(int index) { this.index = index; }
		public List<MyMibiDetailItem> getItems() { return items; }
		public void setItems(List<MyMibiDetailItem> items) { this.items = items; }
	}

	public static class MyMibiDetailItem {
		String change_time;
		String display_msg;
		int amount;
		public String getChange_time() { return change_time; }
		public void setChange_time(String change_time) { this.change_time = change_time; }
		public String getDisplay_msg() { return display_msg; }
		public void setDisplay_msg(String display_msg) { this.display_msg = display_msg; }
		public int getAmount() { return amount; }
		public void setAmount(int amount) { this.amount = amount; }
	}
}
