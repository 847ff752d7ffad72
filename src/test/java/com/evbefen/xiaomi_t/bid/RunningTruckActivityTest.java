/*
 * Tests the running-orders screen with a shipper, a driver and an order made on the test server.
 * deal turns the order into a task; signIn and a hand-built CoreService give the app its session
 * and location handling; open taps the home entry to reach the list. Positions come in two ways:
 * fix feeds the device's position through the shadow LocationManager, and /lbs/poi posts the last
 * uploaded place. Each step is checked both on the row and in the server's task_status, which goes
 * from 1 to 2 on arrival at loading and to 4 at the destination; a cancelled task shows 6 in
 * history.
 */
package com.evbefen.xiaomi_t.bid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.settings.MyInfomationActivity;
import com.evbefen.xiaomi_t.service.CoreService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Running orders (进行中的订单): the task rows, calling the shipper, navigation, reporting arrival, and history. */
public class RunningTruckActivityTest extends OrdersTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.fragment_running_truck_list);
	}

	/**
	 * Row i of this activity's task list, laid out through the shared helper so that rows off
	 * screen can be read too.
	 */
	static View row(Activity a, int i) {
		return row(list(a), i);
	}

	/**
	 * The first task the server lists for this token. In these tests each user has at most one
	 * running task at a time, because every earlier deal is cancelled before the next one.
	 */
	static JSONObject task(String token) throws Exception {
		return JSON.parseObject(AppServer.send("GET", "/social/tasks", token, null)).getJSONArray("items").getJSONObject(0);
	}

	/** The device's network fix, as the location service gets it. */
	static void fix(double lat, double lon) {
		// The fix carries the current time, and simulateLocation passes it to the listeners
		// registered on the shadow manager.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	@Test
	public void runningOrderIsFollowedToItsArrival() throws Exception {
		String s = shipper(), me = driver();
		// The loading point is 38.04,114.51 and the destination 31.23,121.47; the distance tip,
		// the navigation target and the arrival reports are all measured against these.
		deal(s, me, post(s, ",\"from_lat\":38.04,\"from_lon\":114.51,\"to_lat\":31.23,\"to_lon\":121.47"));
		// Where the driver's phone last reported itself (the app's background upload).
		AppServer.send("POST", "/lbs/poi", me, "{\"lat\":38.3,\"lon\":114.51,\"address\":\"正定县城\"}");
		signIn(me);
		// Built by hand, because these tests build their activities directly; every test here that
		// feeds fixes creates it before opening the list.
		Robolectric.buildService(CoreService.class).create();
		final Activity a = open(RunningTruckActivity.class, R.id.on_the_way_truck_view).get();
		waitUntil(() -> list(a).isShown());
		View r = row(a, 0);
		assertEquals("来装货", text(r, R.id.task_step));
		assertEquals(time(System.currentTimeMillis()).substring(5, 10), text(r, R.id.date1));
		assertEquals("23:30", text(r, R.id.time2));
		assertEquals("张老板", text(r, R.id.firm_name));
		assertEquals("张记物流", text(r, R.id.firm_address));
		assertEquals("已到装货地", text(r, R.id.btn_finish));
		assertEquals("开始导航", text(r, R.id.btn_navi));
		// With no fix yet the tip says the position is unknown, while the location line shows the
		// place last posted to /lbs/poi.
		assertEquals("未定位到您的位置", text(r, R.id.truck_status_tip));
		assertEquals("正定县城", text(r, R.id.truck_location));

		// Call dials the shipper's phone, read from his profile on the server.
		r.findViewById(R.id.btn_call).performClick();
		long phone = JSON.parseObject(AppServer.send("GET", "/profile", s, null)).getLongValue("phone");
		assertEquals("tel:" + phone, shadowOf(a).getNextStartedActivity().getData().toString());
		r.findViewById(R.id.btn_navi).performClick();
		// Navigation without a fix is refused with a toast.
		assertEquals("还未获取到您的位置，请稍后重试", ShadowToast.getTextOfLatestToast());

		// After locate, a fix at 38.05 lies 0.01 degrees of latitude north of the loading point,
		// about 1.11 km, so the tip reads 距装货地1.1公里.
		r.findViewById(R.id.btn_locate).performClick();
		fix(38.05, 114.51);
		waitUntil(() -> text(row(a, 0), R.id.truck_status_tip).startsWith("距装货地"));
		assertEquals("距装货地1.1公里", text(row(a, 0), R.id.truck_status_tip));
		row(a, 0).findViewById(R.id.btn_navi).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals("车辆导航", navi.getStringExtra("title"));
		// The destination in the url is in lon,lat order (114.51,38.04) and is followed by the
		// URI-encoded loading name.
		assertTrue(navi.getStringExtra("url"), navi.getStringExtra("url").contains("&dest=114.51,38.04&destName=" + Uri.encode("东区仓库")));

		// The arrival tap waits for a fix. A fix right at the loading point moves the task to 2;
		// the row then reads 待发车 and hides the finish button.
		row(a, 0).findViewById(R.id.btn_finish).performClick();
		fix(38.04, 114.51);
		waitUntil(() -> "待发车".equals(text(row(a, 0), R.id.task_step)));
		assertEquals(2, task(me).getIntValue("task_status"));
		assertEquals("已到装货地附近，请联系货主装货", text(row(a, 0), R.id.truck_status_tip));
		assertFalse(shown(row(a, 0), R.id.btn_finish));

		// Loaded, the truck leaves (its phone reports the place): on the way, then at the destination.
		AppServer.send("POST", "/lbs/poi", me, "{\"lat\":36.0,\"lon\":117.0,\"address\":\"济南\"}");
		// A freshly opened screen reads the task again, and with the new place posted the step
		// reads 在途中.
		final Activity b = open(RunningTruckActivity.class, R.id.on_the_way_truck_view).get();
		waitUntil(() -> list(b).isShown());
		assertEquals("在途中", text(row(b, 0), R.id.task_step));
		assertEquals("已到目的地", text(row(b, 0), R.id.btn_finish));
		// A destination report with a fix at the destination moves the task to 4, and the row then
		// waits for the shipper's rating.
		row(b, 0).findViewById(R.id.btn_finish).performClick();
		fix(31.23, 121.47);
		waitUntil(() -> "已到达".equals(text(row(b, 0), R.id.task_step)));
		assertEquals(4, task(me).getIntValue("task_status"));
		assertEquals("等待货主为您评价", text(row(b, 0), R.id.truck_status_tip));
	}

	@Test
	public void reportWithoutAFixOrRefusedLeavesTheTask() throws Exception {
		String s = shipper(), me = driver();
		deal(s, me, post(s, ""));
		signIn(me);
		Robolectric.buildService(CoreService.class).create();
		final Activity a = open(RunningTruckActivity.class, R.id.on_the_way_truck_view).get();
		waitUntil(() -> list(a).isShown());
		// No fix arrives: after 60 simulated seconds on the main looper the report gives up with a
		// toast, and the task stays at 1.
		row(a, 0).findViewById(R.id.btn_finish).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertEquals("未能获取到您的位置，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, task(me).getIntValue("task_status"));
		// The shipper cancels meanwhile: the server refuses the report.
		AppServer.send("POST", "/social/tasks/" + task(me).getIntValue("task_id") + "/cancel", s, "{}");
		row(a, 0).findViewById(R.id.btn_finish).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_loading).getVisibility()); // the tap asks again
		// The task was cancelled on the server, so the report sent with this fix is refused; the
		// toast asks for a refresh and the row keeps its old step.
		fix(38.04, 114.51);
		waitUntil(() -> "订单状态已变化，请刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("来装货", text(row(a, 0), R.id.task_step));
	}

	@Test
	public void shipperCancelsTheTruckHeCalled() throws Exception {
		String s = shipper();
		deal(s, driver(), post(s, ""));
		// The shipper, signed in, sees the task of the truck he called.
		signIn(s);
		final Activity a = open(RunningTruckActivity.class, R.id.on_the_way_truck_view).get();
		waitUntil(() -> list(a).isShown());
		// The cancel dialog names both addresses. Its 取消 button closes it with the task still at
		// 1, and the second tap's 取消订单 cancels the task.
		row(a, 0).findViewById(R.id.btn_cancel).performClick();
		settle();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("您确定要取消吗？", text(d, R.id.dialog_title));
		assertTrue(text(d, R.id.content_view).startsWith("装货地址:东区仓库\n目的地址:上海浦东\n"));
		click(d, "取消");
		assertEquals(1, task(s).getIntValue("task_status"));
		row(a, 0).findViewById(R.id.btn_cancel).performClick();
		settle();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消订单");
		waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the cancel the adapter holds only its headers, and the server's history lists the
		// task with status 6.
		assertEquals(list(a).getHeaderViewsCount(), list(a).getAdapter().getCount()); // no row left
		assertEquals(6, JSON.parseObject(AppServer.send("GET", "/social/tasks/history", s, null)).getJSONArray("items").getJSONObject(0).getIntValue("task_status"));
	}

	@Test
	public void noRunningOrderSaysSoAndCorrectsTheCount() throws Exception {
		String s = shipper(), me = driver();
		deal(s, me, post(s, ""));
		signIn(me);
		// At sign-in the profile counts one task. After the shipper cancels, opening the empty
		// list corrects that count to 0.
		assertEquals(1, CoreData.sharedInstance().getProfileData().getTask_count());
		AppServer.send("POST", "/social/tasks/" + task(me).getIntValue("task_id") + "/cancel", s, "{}");
		final Activity a = open(RunningTruckActivity.class, R.id.on_the_way_truck_view).get();
		waitUntil(() -> list(a).isShown());
		assertEquals("暂无进行中的订单哦", text(a.getWindow().getDecorView(), R.id.fragment_empty_data_tv));
		assertEquals(0, CoreData.sharedInstance().getProfileData().getTask_count());
	}

	@Test
	public void historyFromMinePagesThroughOldOrders() throws Exception {
		String s = shipper(), me = driver();
		// Eleven cancelled tasks, then one that is completed and rated, make twelve old orders;
		// the completed one is shown first.
		for (int i = 0; i < 11; i++) {
			deal(s, me, post(s, ""));
			AppServer.send("POST", "/social/tasks/" + task(me).getIntValue("task_id") + "/cancel", s, "{}");
		}
		deal(s, me, post(s, ",\"to_name\":\"上海嘉定\""));
		int id = task(me).getIntValue("task_id");
		// The driver reports both arrivals straight to the server with the matching coordinates,
		// and the shipper then rates the task, which finishes it.
		AppServer.send("POST", "/social/tasks/" + id + "/status", me, "{\"status\":1,\"lat\":38.04,\"lon\":114.51}");
		AppServer.send("POST", "/social/tasks/" + id + "/status", me, "{\"status\":2,\"lat\":31.23,\"lon\":121.47}");
		AppServer.send("POST", "/social/tasks/rating?task_id=" + id, s, "{\"rating\":5,\"rating_msg\":\"准时\"}");
		signIn(me);
		// History is opened from the mine screen's entry, whose intent builds the same
		// RunningTruckActivity, titled 历史订单.
		Activity mine = Robolectric.buildActivity(MyInfomationActivity.class).setup().get();
		mine.findViewById(R.id.mine_history_order_layout).performClick();
		final Activity a = Robolectric.buildActivity(RunningTruckActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		waitUntil(() -> list(a).isShown());
		assertEquals("历史订单", text(a.getWindow().getDecorView(), R.id.title_text));
		// The first page shows 10 orders plus the footer, so the count minus one is 10.
		assertEquals(10, list(a).getAdapter().getCount() - 1);
		assertEquals("已完成", text(row(a, 0), R.id.task_step));
		// Only the last four characters are compared, because the destination name ends the
		// address text.
		assertEquals("上海嘉定", text(row(a, 0), R.id.task_to_address).substring(text(row(a, 0), R.id.task_to_address).length() - 4));
		assertEquals("已取消", text(row(a, 1), R.id.task_step));
		// The last item is the footer, tapped for the next page; it goes once all are shown.
		View more = row(a, 10);
		assertNotNull(find(more, "点击加载更多"));
		more.performClick();
		// The second page brings the last 2 orders and the footer is removed, so the count is
		// exactly 12.
		waitUntil(() -> list(a).getFooterViewsCount() == 0);
		assertEquals(12, list(a).getAdapter().getCount());
	}
}
