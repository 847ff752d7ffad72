/*
 * Requests one page of firms from /social/firms, sending type and page as string parameters and
 * parsing the reply into FirmListData, whose items reuse FirmInfo.FirmInfoData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

import java.util.ArrayList;
import java.util.HashMap;

public class FirmList extends HttpRequestBase {
	public FirmList(int type, int pageIndex) {
		super("/social/firms", null, FirmListData.class);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", Integer.toString(type));
		params.put("page", Integer.toString(pageIndex));
		setParams(params);
	}
	
	/**
	 * These are zero-based codes: 1 - 1 gives 0, 2 - 1 gives 1 and 3 - 1 gives 2, so
	 * FirmList(HUO_DAI, 3) sends type "1" and page "3".
	 */
	public final static int MY_CLIENT = 1 - 1;
	public final static int HUO_DAI = 2 - 1;
	public final static int ZHUAN_XIAN = 3 - 1;
	
	public static class FirmListData extends ResponseBase {
		int total;
		int index;
		ArrayList<FirmInfo.FirmInfoData> items;
		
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
		public ArrayList<FirmInfo.FirmInfoData> getItems() {
			return items;
		}
		public void setItems(ArrayList<FirmInfo.FirmInfoData> items) {
			this.items = items;
		}
	}
}
