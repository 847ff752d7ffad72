/*
 * Sends JPush client broadcasts to PushReceiver and checks how each kind of push is handled. The
 * pushes cover the registration id, custom messages for orders, voice, special offers and offer
 * deletion or payout, and taps on notifications. Messages are a type prefix followed by JSON or by
 * text in braces. The app's foreground or background state, set through the ActivityManager
 * shadow, decides whether the receiver opens a screen or posts a notification and starts
 * CoreService. Each test runs between two newProcess calls with a newly signed-in driver.
 */
package com.evbefen.xiaomi_t.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.SplashActivity;
import com.evbefen.xiaomi_t.bid.BidListActivity;
import com.evbefen.xiaomi_t.login.ReauthActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** PushReceiver given the broadcasts the push service sends. */
public class PushReceiverTest extends AppTest {

	Application app;
	NotificationManager nm;
	/**
	 * The driver's phone, kept so the server can change that account's review status.
	 */
	long phone;
	String token;

	@After
	public void end() {
		CoreServiceTest.newProcess();
	}

	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// newProcess runs before each test as well as after, so state left by other test classes
		// does not leak in.
		CoreServiceTest.newProcess();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone = newPhone();
		token = driver(phone, "#320100#310100", 3);
		signIn(token);
	}

	void push(String action, String key, String value) {
		Intent it = new Intent(action);
		// Each push carries the app package as its category.
		it.addCategory("com.evbefen.xiaomi_t");
		it.putExtra(key, value);
		app.sendBroadcast(it);
		// Idling the main looper runs the receiver, and any work it posted, before the caller
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	void message(String m) {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, m);
	}

	void background(boolean back) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.pid = Process.myPid();
		// Only this process is listed: cached importance makes the app look backgrounded, and
		// foreground importance makes it look in front.
		p.importance = back ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
	}

	String order() throws Exception {
		String shipper = AppServer.login(newPhone());
		AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":320100,\"to_no\":310100,\"from_name\":\"南京市\",\"to_name\":\"上海市\",\"cargo_type\":2,\"cargo_amount\":30,\"broadcast_type\":1}");
		// The first item of the driver's subscribed orders, as JSON, is the body the tests push
		// after the "to" prefix.
		return JSON.parseObject(AppServer.send("GET", "/order/truckorders/subscribe2?from_no=0&to_no=0", token, null)).getJSONArray("items").getString(0);
	}

	/** Taps the one notification shown, which then goes away (auto-cancel); returns the intent it started. */
	Intent tapped() throws Exception {
		List<Notification> l = shadowOf(nm).getAllNotifications();
		assertEquals(1, l.size());
		l.get(0).contentIntent.send();
		// cancelAll empties the shown list, so the next call again expects exactly one
		// notification.
		nm.cancelAll();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void registrationIdIsKeptAndBound() throws Exception {
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "jp-4711");
		// The id is stored locally at once, while its upload to the profile is polled for.
		assertEquals("jp-4711", CoreData.sharedInstance().getJpush_user_id());
		waitUntil(() -> "jp-4711".equals(JSON.parseObject(AppServer.send("GET", "/profile", token, null)).getString("jpush_user_id")));
		assertEquals("jp-4711", JSON.parseObject(AppServer.send("GET", "/profile", token, null)).getString("jpush_user_id"));
	}

	@Test
	public void orderInForegroundOpensTheList() throws Exception {
		background(false);
		String body = order();
		// "to" followed by the order JSON is an order push.
		message("to" + body);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(BidListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(body, it.getStringExtra("new_order"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
		// The latest wake lock is tagged SimpleTimer and has already been released once the push
		// is handled.
		assertEquals("SimpleTimer", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void orderInBackgroundNotifiesAndSpeaks() throws Exception {
		background(true);
		String body = order();
		message("to" + body);
		// In the background no screen opens; CoreService gets the order to announce, and a
		// notification is posted.
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(body, service.getStringExtra("order"));
		Intent tap = tapped();
		assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("to", tap.getStringExtra("type"));
		assertEquals(body, tap.getStringExtra("order"));
		// Building the main screen from the tap intent makes it open BidListActivity.
		Robolectric.buildActivity(IndexActivity.class, tap).setup();
		assertEquals(Arrays.asList(".bid.BidListActivity"), opened());
	}

	/** A voice push plays the file at a URL, or speaks its text; in the background it starts the service too. */
	@Test
	public void voicePlaysAUrlOrSpeaksText() throws Exception {
		background(true);
		String name = upload(AppServer.login(newPhone()), "/sound/uploadvoice", "sound", new byte[] { 5, 6, 7 });
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		// The URL points at the uploaded file on the server named by the app.server property.
		String url = System.getProperty("app.server") + "/soundrecord/" + name;
		message("voice{" + url + "}");
		assertNotNull(shadowOf(app).getNextStartedService());
		waitUntil(() -> played.size() == 1);
		// The played source is the local file named by the MD5 of the URL, not the URL itself.
		assertEquals(Arrays.asList(DataSource.toDataSource(FileUtil.voiceFileName(AppUtil.MD5(url)))), played);
		background(false);
		// Text inside the braces that is not a URL is spoken, and in the foreground no service
		// starts.
		message("voice{前方路段施工}");
		assertNull(shadowOf(app).getNextStartedService());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("前方路段施工", shadowOf(tts).getLastSpokenText());
	}

	/** A special offer is notified and announced; a deleted offer or its mibi is notified, each tap opening the main screen with it. */
	@Test
	public void offerPushesNotify() throws Exception {
		String shipper = AppServer.login(newPhone());
		AppServer.send("POST", "/specialoffer", shipper, "{\"from_no\":320100,\"to_no\":310100,\"avaliable_hours\":2,\"cargo_type\":1,\"cargo_amount\":5,\"price\":800}");
		String offer = JSON.parseObject(AppServer.send("GET", "/specialoffer?page=1", token, null)).getJSONArray("items").getString(0);
		int id = JSON.parseObject(offer).getIntValue("offer_id");
		// "ss" followed by the offer JSON is a special offer push; it is announced with its from
		// and to names.
		message("ss" + offer);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("有新的特价货源 南京市到上海市", shadowOf(tts).getLastSpokenText());
		Intent tap = tapped();
		assertEquals("ss", tap.getStringExtra("type"));
		assertEquals(offer, tap.getStringExtra("order"));
		// A deletion push carries its own title and message, and the tap intent holds the offer id
		// as an int.
		message("offer_delete{\"offer_id\":" + id + ",\"title\":\"特价信息已删除\",\"message\":\"您的特价信息违规被删除\"}");
		tap = tapped();
		assertEquals("offer_delete", tap.getStringExtra("type"));
		assertEquals(id, tap.getIntExtra("offer_id", 0));
		message("offer_mibi{\"title\":\"悬赏已发放\",\"message\":\"您的特价信息已成交\"}");
		// The notification title comes from the push's title field.
		assertEquals("悬赏已发放", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		assertEquals("offer_mibi", tapped().getStringExtra("type"));
	}

	@Test
	public void nothingDuringACallOrWhileReauthIsOpen() throws Exception {
		background(true);
		String body = order();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A push that arrives during a call (OFFHOOK) is ignored.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		message("to" + body);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// With ReauthActivity open, the records of its own start and of any services are cleared,
		// so only the second push's effects could show.
		Robolectric.buildActivity(ReauthActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		message("to" + body);
		// Neither push left a notification, a service start or a screen.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	void click(String extra) {
		// A tap on a push notification arrives as the opened action, with the payload JSON in the
		// extras.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extra);
	}

	/** The screens started since the last call, in order. */
	List<String> opened() {
		List<String> l = new ArrayList<String>();
		// Every started activity is drained, each inserted at the front, so the list is in the
		// reverse of the order the intents are popped.
		for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null;)
			l.add(0, it.getComponent().getShortClassName());
		return l;
	}

	/** A tapped push notification opens the main screen, then running orders, a web page or the certification screen. */
	@Test
	public void notificationTapsOpenTheirScreens() throws Exception {
		click("{\"code\":\"to\",\"data\":" + order() + "}");
		assertEquals(Arrays.asList(".IndexActivity", ".bid.RunningTruckActivity"), opened());
		// Opening the order also sets the splash-skip flag and marks the profile invalid.
		assertTrue(SplashActivity.disalbeSplash);
		assertTrue(CoreData.sharedInstance().isProfileInvalid());
		click("{\"code\":\"web\",\"url\":\"http://m.logistics.example/notice.html\",\"share\":true}");
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals("http://m.logistics.example/notice.html", web.getStringExtra("url"));
		// "share":true in the payload becomes the canShare extra.
		assertTrue(web.getBooleanExtra("canShare", false));
		assertEquals(Arrays.asList(".IndexActivity"), opened());
		// The server now holds status 2 for this driver; cert_fail loads that status and opens the
		// reauth screen over the main one.
		AppServer.review(phone, 2);
		click("{\"code\":\"cert_fail\"}");
		assertEquals(Arrays.asList(".IndexActivity", ".login.ReauthActivity"), opened());
		assertEquals(2, CoreData.sharedInstance().getProfileData().getUser_status());
		click("{\"code\":\"cert_ok\"}");
		assertEquals(2, CoreData.sharedInstance().getProfileData().getUser_status());
		// A cert_ok while the server still says 2 opens nothing and leaves the status at 2.
		assertTrue(opened().isEmpty());
		Robolectric.buildActivity(IndexActivity.class).setup();
		settle();
		AppServer.review(phone, 3);
		// With the main screen built and the server at status 3, cert_ok takes the new status and
		// marks the profile invalid again.
		click("{\"code\":\"cert_ok\"}");
		assertEquals(3, CoreData.sharedInstance().getProfileData().getUser_status());
		assertTrue(CoreData.sharedInstance().isProfileInvalid());
	}
}
