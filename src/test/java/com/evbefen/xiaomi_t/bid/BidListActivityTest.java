/*
 * Tests the driver's order list against the AppServer the tests call: shippers post orders,
 * drivers bid or are dealt, then the signed-in driver's screen is opened and its rows, dialogs,
 * sounds and toasts are checked. The static helpers work together: orders opens the list and waits
 * for a row count, count and row read it through list, asSeen fetches an order as the driver's
 * list sees it, and push hands that JSON to PushReceiver and on to the screen already open. Time
 * moves by idling the main looper, and waitUntil lets pending replies and timers run before each
 * assert.
 */
package com.evbefen.xiaomi_t.bid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.dialog.ForMeOrderDialog;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.service.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The order list (用车列表) and what starts from it: bids, voice clips, listening, pushed orders, details, today's bids. */
public class BidListActivityTest extends OrdersTest {

	/** The driver's order list, loaded. */
	static BidListActivity orders(final int rows) throws Exception {
		// Waits for the list to be shown as well as for the count, so a count of 0 is not read
		// before the first load.
		final BidListActivity a = open(BidListActivity.class, R.id.use_truck_view).get();
		waitUntil(() -> list(a).isShown() && count(a) == rows);
		assertEquals(rows, count(a));
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	static int count(Activity a) {
		// The adapter's count includes the header views, which are not orders;
		// bidRowOpensItsDetail adds the header count back when it clicks by position.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount();
	}

	/** The floating images (the operator's "TT" view) over the list. */
	static int floating(Activity a) {
		// The floating images sit beside the list in its grandparent; only direct ImageView
		// children there are counted.
		ViewGroup root = (ViewGroup) list(a).getParent().getParent();
		int n = 0;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof ImageView)
				n++;
		return n;
	}

	static View row(Activity a, int i) {
		return row(list(a), i);
	}

	/** The order as the driver's list gets it, which is what a push of it carries. */
	static String asSeen(String driver, int orderId) throws Exception {
		// Returns null when the order is not in the driver's list, which
		// orderForMeIsAcceptedOrRefused uses to show that a refused order is gone.
		for (Object o : JSON.parseObject(AppServer.send("GET", "/order/truckorders/subscribe2", driver, null)).getJSONArray("items"))
			if (((JSONObject) o).getIntValue("order_id") == orderId)
				return o.toString();
		return null;
	}

	/** The push JPush delivers for a new order while the list is in front, handed on to the open list. */
	static void push(ActivityController<BidListActivity> c, String body) {
		// The to prefix marks the message as a new order for the receiver.
		Intent it = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "to" + body);
		new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), it);
		// The receiver starts the order list; newIntent hands that intent to the screen already
		// open instead of building a second one.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BidListActivity.class.getName(), started.getComponent().getClassName());
		c.newIntent(started);
	}

	@Test
	public void orderListShowsTheDriversOrdersAndReloadsOnFilterAndRefresh() throws Exception {
		String s = shipper();
		// Rows come newest first: row 1 is the first order (with mibi, so the mibi tip shows) and
		// row 0 the second (heavy cargo, 2.5 tons). The third, from 310100 back to from, is not
		// listed.
		post(s, ",\"mibi_count\":5");
		post(s, ",\"to_no\":120100,\"to_name\":\"天津港\",\"cargo_type\":1,\"cargo_amount\":2.5");
		post(s, ",\"from_no\":310100,\"to_no\":" + from);
		signIn(driver());
		BidListActivity a = orders(2);
		View r = row(a, 1);
		assertTrue(text(r, R.id.task_start).endsWith(city.substring(7)));
		assertEquals("上海市", text(r, R.id.task_end));
		assertEquals("东区仓库", text(r, R.id.task_start_name));
		assertEquals("上海浦东", text(r, R.id.task_end_name));
		assertEquals("总里程1213.5公里", text(r, R.id.distance));
		assertEquals("9.6米 厢式", text(r, R.id.truck_length) + " " + text(r, R.id.truck_type));
		assertEquals("张记物流:急", text(r, R.id.company_name));
		assertEquals("23:30", text(r, R.id.order_time));
		assertTrue(shown(r, R.id.mibi_tip));
		assertEquals("抢", text(r, R.id.bid_text));
		r = row(a, 0);
		assertEquals("重货 2.5吨", text(r, R.id.truck_length) + " " + text(r, R.id.truck_type));
		assertFalse(shown(r, R.id.mibi_tip));

		// Not the whole country at both ends: refused, nothing reloads.
		a.findViewById(R.id.filter_view_from_city).performClick();
		settle();
		click(a.findViewById(R.id.region_view_start), "全国");
		assertEquals("无法选择全国到全国的订单，请重新选择", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.filter_view_to_city).performClick();
		settle();
		click(a.findViewById(R.id.region_view_end), "上海市");
		waitUntil(() -> count(a) == 1);
		assertEquals("上海浦东", text(row(a, 0), R.id.task_end_name));

		// The new order shows only after 刷新, and with msg null the company name ends at the colon.
		post(s, ",\"to_name\":\"上海嘉定\",\"msg\":null");
		click(a.getWindow().getDecorView(), "刷新");
		waitUntil(() -> count(a) == 2);
		assertEquals("上海嘉定", text(row(a, 0), R.id.task_end_name));
		assertEquals("张记物流:", text(row(a, 0), R.id.company_name));
		// Two more refreshes still leave a single floating image.
		click(a.getWindow().getDecorView(), "刷新");
		click(a.getWindow().getDecorView(), "刷新");
		assertEquals(1, floating(a));
	}

	@Test
	public void rowsShowWhatEachOrderIsForTheDriver() throws Exception {
		String s = shipper(), other = driver(), me = driver();
		// The screen reverses the posting order: row 4 is the deal with this driver, row 3 the
		// deal with another, row 2 this driver's bid, row 1 the order with a loading point, and
		// row 0 the day-old order.
		deal(s, me, post(s, ""));
		deal(s, other, post(s, ""));
		bid(me, post(s, ""));
		post(s, ",\"from_lat\":39.9,\"from_lon\":116.4");
		post(s, ",\"order_time\":\"" + time(System.currentTimeMillis() - 86400000L) + "\"");
		signIn(me);
		// 0.09 degrees of latitude north of the loading point at 39.9, 116.4 is about 10.0 km,
		// shown on row 1 as 距装货地10.0公里.
		Location l = new Location("network");
		l.setLatitude(39.99);
		l.setLongitude(116.4);
		CoreData.sharedInstance().setLocation(new AMapLocation(l));
		BidListActivity a = orders(5);
		assertEquals("已过期", text(row(a, 0), R.id.bid_passed));
		View open = row(a, 1);
		assertEquals("抢", text(open, R.id.bid_text));
		assertEquals("距装货地10.0公里 | 总里程1213.5公里", text(open, R.id.distance));
		assertTrue(shown(open, R.id.icon_familiar));
		assertEquals("已抢过", text(row(a, 2), R.id.bid_bided));
		assertEquals("被抢了", text(row(a, 3), R.id.bid_passed));
		assertEquals("已成交", text(row(a, 4), R.id.bid_bided));
		assertFalse(shown(row(a, 4), R.id.bid_circle));
	}

	@Test
	public void statusesRefreshEveryTenSeconds() throws Exception {
		String s = shipper(), me = driver();
		int id = post(s, "");
		signIn(me);
		final BidListActivity a = orders(1);
		deal(s, driver(), id);
		// Five seconds on the row still reads 抢; by ten seconds the status reload has run and
		// shows 被抢了, so the reload comes between those two marks.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		settle();
		assertEquals("抢", text(row(a, 0), R.id.bid_text));
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		waitUntil(() -> shown(row(a, 0), R.id.bid_passed));
		assertEquals("被抢了", text(row(a, 0), R.id.bid_passed));
	}

	@Test
	public void emptyAndFailedLoadsShowTheirNotesAndRetryReloads() throws Exception {
		long phone = newPhone();
		String me = driver(phone, "#" + from + "#310100", 3);
		signIn(me);
		final BidListActivity a = orders(0);
		assertTrue(shown(a.getWindow().getDecorView(), R.id.fragment_empty_data));
		assertEquals("暂无货源", text(a.getWindow().getDecorView(), R.id.fragment_empty_data_tv));
		// The session ends on the server (as when the driver logs in on another phone): the reload fails.
		AppServer.send("DELETE", "/auth/session", me, null);
		click(a.getWindow().getDecorView(), "刷新");
		// The failed reload shows the network error view, and the server's 请先登录 comes up as a
		// toast.
		waitUntil(() -> shown(a.getWindow().getDecorView(), R.id.net_data_error));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		post(shipper(), "");
		// A fresh session and an order to find; the error view's own refresh button reloads, and
		// the error view hides.
		signIn(AppServer.login(phone));
		a.findViewById(R.id.btn_refresh).performClick();
		waitUntil(() -> count(a) == 1);
		assertFalse(shown(a.getWindow().getDecorView(), R.id.net_data_error));
	}

	@Test
	public void bidIsPostedAndTheShipperShown() throws Exception {
		String s = shipper();
		int id = post(s, ""), taken = post(s, "");
		signIn(driver());
		final BidListActivity a = orders(2);
		// Bidding on row 1 (the older order) posts one bid to the server, marks the row 已抢过 and
		// opens a dialog with the shipper's name, company and route.
		row(a, 1).findViewById(R.id.bid_circle).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已抢过", text(row(a, 1), R.id.bid_bided));
		assertEquals(1, JSON.parseObject(AppServer.send("GET", "/order/truckorders/" + id + "/bids", s, null)).getJSONArray("items").size());
		View d = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("张老板 张记物流", text(d, R.id.driver_name));
		assertEquals("东区仓库 → 上海浦东", text(d, R.id.line_start));
		long phone = JSON.parseObject(AppServer.send("GET", "/profile", s, null)).getLongValue("phone");
		// The dial button starts a tel: intent with the shipper's phone from the profile.
		d.findViewById(R.id.btn_dial).performClick();
		assertEquals("tel:" + phone, shadowOf(a).getNextStartedActivity().getData().toString());
		// Another driver's bid was taken meanwhile: the server refuses, the row stays as it was.
		deal(s, driver(), taken);
		// This order is already dealt to another driver, so the bid is refused with 订单已成交 and the
		// row keeps its 抢.
		row(a, 0).findViewById(R.id.bid_circle).performClick();
		waitUntil(() -> "订单已成交".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抢", text(row(a, 0), R.id.bid_text));
	}

	@Test
	public void voiceMessagePlays() throws Exception {
		String s = shipper();
		byte[] clip = "#!AMR\nclip".getBytes(StandardCharsets.UTF_8);
		// The clip is uploaded under a stored name, which the order then references.
		String name = upload(s, "/sound/uploadvoice", "sound", clip);
		post(s, ",\"voice_name\":\"" + name + "\",\"voice_duration\":3");
		signIn(driver());
		List<ShadowMediaPlayer> players = players();
		final BidListActivity a = orders(1);
		assertEquals("张记物流:", text(row(a, 0), R.id.company_name));
		// Play downloads the clip to its local voice file and plays that file; the file's bytes
		// must match the upload.
		row(a, 0).findViewById(R.id.play_voice).performClick();
		final String file = FileUtil.voiceFileName(name);
		waitUntil(() -> playing(players, DataSource.toDataSource(file)));
		assertArrayEquals(clip, Files.readAllBytes(new File(file).toPath()));
	}

	@Test
	public void listenOrdersSwitchesOnTheServerWithItsSound() throws Exception {
		String me = driver();
		signIn(me);
		List<ShadowMediaPlayer> players = players();
		final BidListActivity a = orders(0);
		// The label names the action: while listening is on it reads 关闭听单 and the server's
		// notify_status is 1.
		assertEquals("关闭听单", text(a.findViewById(R.id.listen_order), R.id.listen_order_text));
		// Each tap sets notify_status on the server (0 off, 1 on) and plays close_push or
		// open_push.
		a.findViewById(R.id.listen_order).performClick();
		waitUntil(() -> "开启听单".equals(text(a.findViewById(R.id.listen_order), R.id.listen_order_text)));
		assertEquals(0, JSON.parseObject(AppServer.send("GET", "/profile", me, null)).getIntValue("notify_status"));
		assertTrue(playing(players, DataSource.toDataSource(a, android.net.Uri.parse("android.resource://com.evbefen.xiaomi_t/" + R.raw.close_push))));
		a.findViewById(R.id.listen_order).performClick();
		waitUntil(() -> "关闭听单".equals(text(a.findViewById(R.id.listen_order), R.id.listen_order_text)));
		assertEquals(1, JSON.parseObject(AppServer.send("GET", "/profile", me, null)).getIntValue("notify_status"));
		assertTrue(playing(players, DataSource.toDataSource(a, android.net.Uri.parse("android.resource://com.evbefen.xiaomi_t/" + R.raw.open_push))));
	}

	@Test
	public void newOrderGoesOnTopIsSpokenAndCountsDown() throws Exception {
		String s = shipper(), me = driver();
		post(s, "");
		signIn(me);
		// Marks text-to-speech as ready so the pushed order is read aloud.
		SpeakManager.defaultManager().onInit(TextToSpeech.SUCCESS);
		List<ShadowMediaPlayer> players = players();
		ActivityController<BidListActivity> c = open(BidListActivity.class, R.id.use_truck_view);
		final BidListActivity a = c.get();
		waitUntil(() -> count(a) == 1);
		String name = upload(s, "/sound/uploadvoice", "sound", "#!AMR\nnew".getBytes(StandardCharsets.UTF_8));
		int id = post(s, ",\"to_name\":\"上海嘉定\",\"voice_name\":\"" + name + "\"");
		// The pushed order goes on top. While it is new, its frame has a top padding of 2 and its
		// bid circle is disabled under a countdown from 5.
		push(c, asSeen(me, id));
		assertEquals(2, count(a));
		View r = row(a, 0);
		assertEquals("上海嘉定", text(r, R.id.task_end_name));
		assertEquals(2, r.findViewById(R.id.hilight_frame).getPaddingTop());
		assertEquals("5", text(r, R.id.bid_text));
		assertFalse(r.findViewById(R.id.bid_circle).isEnabled());
		final String file = FileUtil.voiceFileName(name);
		waitUntil(() -> playing(players, DataSource.toDataSource(file)));
		// The spoken text gives the loading place, the destination, the truck as 9米6 厢式, the
		// shipper's message and, since the order has a voice_name, 货主语音留言.
		assertEquals("东区仓库到上海嘉定需9米6 厢式一辆 货主留言 急 货主语音留言 ", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// Three seconds later the highlight padding is back to 0; the countdown then ends on 抢 and
		// the circle is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(0, row(a, 0).findViewById(R.id.hilight_frame).getPaddingTop());
		waitUntil(() -> "抢".equals(text(row(a, 0), R.id.bid_text)));
		assertTrue(row(a, 0).findViewById(R.id.bid_circle).isEnabled());
	}

	static ForMeOrderDialog forMe(Activity a) {
		// Returns the for-me dialog that is currently added, or null if there is none.
		for (android.support.v4.app.Fragment f : ((BidListActivity) a).getSupportFragmentManager().getFragments())
			if (f instanceof ForMeOrderDialog && f.isAdded())
				return (ForMeOrderDialog) f;
		return null;
	}

	@Test
	public void orderForMeIsAcceptedOrRefused() throws Exception {
		String s = shipper(), me = driver();
		int uid = JSON.parseObject(AppServer.send("GET", "/profile", me, null)).getIntValue("user_id");
		// The driver's own special offer; orders naming this driver as for_user_id, with the
		// offer's id, come to them as direct orders.
		int offer = JSON.parseObject(AppServer.send("POST", "/specialoffer", me, "{\"from_no\":" + from + ",\"to_no\":310100,\"price\":3000,\"avaliable_hours\":24}")).getIntValue("offer_id");
		String forMe = ",\"for_user_id\":" + uid + ",\"offer_id\":" + offer;
		int refused = post(s, forMe), accepted = post(s, forMe);
		signIn(me);
		ActivityController<BidListActivity> c = open(BidListActivity.class, R.id.use_truck_view);
		final BidListActivity a = c.get();
		waitUntil(() -> count(a) == 2);
		// A push of such an order opens a dialog with the company and route; cancelling refuses
		// the order and it leaves the driver's list.
		push(c, asSeen(me, refused));
		settle();
		assertEquals("张记物流\n东区仓库 → 上海浦东", text(forMe(a).getView(), R.id.dialog_content_text));
		forMe(a).getView().findViewById(R.id.btn_cancel_dialog).performClick();
		settle();
		assertNull(asSeen(me, refused));
		push(c, asSeen(me, accepted));
		settle();
		// Accepting closes the list, toasts 接单成功 and makes the order the driver's first task.
		forMe(a).getView().findViewById(R.id.btn_ok_dialog).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(accepted, JSON.parseObject(AppServer.send("GET", "/social/tasks", me, null)).getJSONArray("items").getJSONObject(0).getIntValue("order_id"));
	}

	@Test
	public void bidRowOpensItsDetail() throws Exception {
		String s = shipper(), me = driver();
		int id = post(s, ",\"msg\":\"带尾板\"");
		post(s, "");
		bid(me, id);
		signIn(me);
		BidListActivity a = orders(2);
		ListView l = list(a);
		// Positions count the header views. Row 0, the order without a bid, starts nothing; row 1,
		// which this driver bid on, opens its detail.
		l.performItemClick(row(a, 0), l.getHeaderViewsCount(), 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		l.performItemClick(row(a, 1), 1 + l.getHeaderViewsCount(), 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		final BidDetailActivity d = Robolectric.buildActivity(BidDetailActivity.class, it).setup().get();
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.fg_bid_detail_text_org_name).equals("张老板 张记物流"));
		assertEquals("带尾板", text(d.getWindow().getDecorView(), R.id.fg_bid_detail_text_message));
		assertEquals("东区仓库", text(d.getWindow().getDecorView(), R.id.fg_bid_detail_text_from_detail_address));
	}

	@Test
	public void todaysBidsAreListed() throws Exception {
		String s = shipper(), me = driver();
		bid(me, post(s, ""));
		deal(s, me, post(s, ",\"to_name\":\"上海嘉定\""));
		post(s, "");
		signIn(me);
		// Today's bids lists only the bid and the deal, not the untouched third order.
		final HasBidListActivity a = open(HasBidListActivity.class, R.id.today_truck_view).get();
		final ListView l = (ListView) a.findViewById(R.id.fragment_hasbid_list);
		waitUntil(() -> l.getAdapter().getCount() == 2);
		// Row views are built fresh from the adapter; row 0 is the deal, the newer of the two.
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("上海嘉定", text(r, R.id.task_end_name));
		assertEquals("已成交", text(r, R.id.bid_bided));
		assertEquals("已抢过", text(l.getAdapter().getView(1, null, l), R.id.bid_bided));
	}
}
