/*
 * Requests one page of finished tasks, sending truck_id and page as integer parameters; each item
 * reuses RunningTasks.TasksData.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finished orders, one page (1-based) at a time; truck_id 0 means the user's own.
 */
public class HistoryOrders extends HttpRequestBase {

	public HistoryOrders(int truckId, int page) {
		super("/social/tasks/history", null, HistoryOrdersData.class);
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("truck_id", truckId);
		params.put("page", page);
		setParams(params);
	}

	public static class HistoryOrdersData extends ResponseBase {
		/**
		 * total and index are taken straight from the reply, and items stays null when the reply
		 * has no items key.
		 */
		int total;
		int index;
		ArrayList<RunningTasks.TasksData> items;
		public int getTotal() { return total; }
		public void setTotal(int total) { this.total = total; }
		public int getIndex() { return index; }
		public void setIndex(int index) { this.index = index; }
		public ArrayList<RunningTasks.TasksData> getItems() { return items; }
		public void setItems(ArrayList<RunningTasks.TasksData> items) { this.items = items; }
	}
}
