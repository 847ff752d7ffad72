/*
 * Exercises CoreService as Robolectric starts it. Network and GPS fixes are injected through the
 * location manager shadow, and the geocoder shadow returns one address for every lookup. Each test
 * starts the service, feeds fixes and steps the main looper clock through the service's delays. It
 * then checks what reached the server profile, CoreData, the local location broadcast and the wake
 * locks. Other tests cover the mock-location setting, which stops all location work, and an order
 * intent, which plays a sound, speaks the order and plays its voice note.
 */
package com.evbefen.xiaomi_t.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** CoreService as the system runs it: location sessions fed by the location and geocoder shadows, and spoken orders. */
public class CoreServiceTest extends AppTest {

	Application app;
	LocationManager lm;
	/**
	 * Token of the driver signed in by fresh; poi reads that driver's profile with it.
	 */
	String token;
	/**
	 * Number of location broadcasts heard since fresh or since the last reset.
	 */
	int located;

	/**
	 * What a new process starts without (the tests share one): no service, speech engine, main or certification screen,
	 * no position, the splash not skipped.
	 */
	BroadcastReceiver counter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast matching the filter counts once, whatever its extras.
			located++;
		}
	};

	@After
	public void end() {
		// The receiver is unregistered so that the app's LocalBroadcastManager stops counting into
		// this test's field once the test ends.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
		newProcess();
	}

	/** The location broadcast is counted as RunningTruckActivity hears it. */
	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled, so the service can register listeners on each.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("江苏省");
		a.setLocality("南京市");
		a.setSubLocality("玄武区");
		a.setAddressLine(0, "南京市玄武区中山路1号");
		// Every reverse geocode returns this single address; the tests tell the sources apart by
		// the final punctuation of the uploaded address, not by the address itself.
		shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(Arrays.asList(a));
		// The receiver is registered before sign-in and before any service start, so the first fix
		// of each test is counted.
		LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter("com.evbefen.xiaomi_t.location"));
		token = driver(newPhone(), "#320100#310100", 3);
		signIn(token);
	}

	void fix(String provider, double lat, double lon, String city) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The city goes into the fix's extras only when one is given; the GPS fixes in these tests
		// carry none.
		if (city != null) {
			Bundle b = new Bundle();
			b.putString("city", city);
			l.setExtras(b);
		}
		// Delivers the fix to whatever listeners the service has registered for that provider.
		shadowOf(lm).simulateLocation(l);
	}

	JSONObject poi() throws Exception {
		// The driver's profile as the server holds it, parsed from JSON; poi_lat and
		// poi_last_address are read from here.
		return JSON.parseObject(AppServer.send("GET", "/profile", token, null));
	}

	/** Waits until the server holds this position as the driver's last one; returns the address it got. */
	String uploaded(final double lat) throws Exception {
		// Exact comparison works because the fix's latitude reaches the server unchanged. The
		// assertion repeats the condition, so the test fails here if the wait ended without it.
		waitUntil(() -> poi().getDoubleValue("poi_lat") == lat);
		assertEquals(lat, poi().getDoubleValue("poi_lat"), 0);
		return poi().getString("poi_last_address");
	}

	/** The session ends when the upload's answer is back, and lets go of its lock. */
	static void released(final PowerManager.WakeLock lock) throws Exception {
		waitUntil(() -> !lock.isHeld());
		assertFalse(lock.isHeld());
	}

	ServiceController<CoreService> start(Intent it) {
		// create and then startCommand with start id 1 act as the first start of the service.
		return Robolectric.buildService(CoreService.class, it).create().startCommand(0, 1);
	}

	static void idle(long ms) {
		// Moves the main looper clock forward by ms and runs the tasks due in that time; 0 runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Started by the app: a network fix, then 3 s later a GPS fix, each stored and uploaded; a poi push asks GPS again. */
	@Test
	public void startAndPoiPushUploadTheLocation() throws Exception {
		ServiceController<CoreService> sc = start(new Intent(app, CoreService.class));
		fix(LocationManager.NETWORK_PROVIDER, 32.05, 118.78, "南京市");
		// With the same geocoded line, the network fix's upload ends in "." while the GPS one
		// below ends in "。".
		assertEquals("南京市玄武区中山路1号.", uploaded(32.05));
		assertEquals(1, located);
		// The city extra 南京市 is stored without its trailing 市, together with id 320100.
		assertEquals("南京", CoreData.sharedInstance().getCity());
		assertEquals(320100, CoreData.sharedInstance().getCityId());
		// The clock is stepped 3 s past the network fix before the GPS fix is injected.
		idle(3000);
		fix(LocationManager.GPS_PROVIDER, 32.06, 118.79, null);
		assertEquals("南京市玄武区中山路1号。", uploaded(32.06));
		assertEquals(320100, CoreData.sharedInstance().getCityId());
		released(ShadowPowerManager.getLatestWakeLock());

		Intent push = new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, "poi");
		// A poi message makes the receiver start CoreService. Robolectric only records that start,
		// so after idle(0) the recorded intent is passed to the same controller with start id 2.
		app.sendBroadcast(push);
		idle(0);
		sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		idle(3000);
		fix(LocationManager.GPS_PROVIDER, 32.07, 118.8, null);
		assertEquals("南京市玄武区中山路1号。", uploaded(32.07));
		// The GPS fix is also kept as CoreData's current location.
		assertEquals(32.07, CoreData.sharedInstance().getLocation().getLatitude(), 0);
	}

	/** RunningTruckActivity's locate: one more network fix, broadcast and uploaded. */
	@Test
	public void locationByNetworkBroadcastsAFix() throws Exception {
		start(new Intent(app, CoreService.class));
		fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.4, "上海市");
		uploaded(31.2);
		idle(3000);
		fix(LocationManager.GPS_PROVIDER, 31.21, 121.41, null);
		uploaded(31.21);
		// The reset leaves only the broadcasts from locationByNetwork, so the count of 1 means one
		// broadcast for that fix.
		located = 0;
		CoreService.sharedInstance().locationByNetwork();
		fix(LocationManager.NETWORK_PROVIDER, 31.22, 121.42, "上海市");
		assertEquals("南京市玄武区中山路1号.", uploaded(31.22));
		assertEquals(1, located);
	}

	/** No GPS fix within 30 s of asking: network location with the screen lit, still marked as a GPS session. */
	@Test
	public void gpsTimeoutFallsBackToNetwork() throws Exception {
		Intent it = new Intent(app, CoreService.class);
		it.putExtra(CoreService.PUSH_POI_GPS, true);
		start(it);
		fix(LocationManager.NETWORK_PROVIDER, 32.05, 118.78, "南京市");
		uploaded(32.05);
		// At 29 s past the 3 s mark, both GPS listeners are still registered.
		idle(3000 + 29000);
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// One more second removes every GPS listener, and the latest wake lock is the one held for
		// the network fallback.
		idle(1000);
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screen.isHeld());
		fix(LocationManager.NETWORK_PROVIDER, 32.1, 118.8, "南京市");
		// This network fix is uploaded with the GPS ending "。".
		assertEquals("南京市玄武区中山路1号。", uploaded(32.1));
		released(screen);
	}

	@Test
	public void nothingWhileMockLocationsAreAllowed() throws Exception {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		start(new Intent(app, CoreService.class));
		idle(3000);
		// No listener is registered at all, so the fix below reaches nobody: no broadcast is sent
		// and no poi_lat appears on the server.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		fix(LocationManager.NETWORK_PROVIDER, 32.05, 118.78, "南京市");
		settle();
		assertEquals(0, located);
		assertNull(poi().get("poi_lat"));
	}

	/** An order pushed to a driver is read out (region names, truck, message), then its voice note plays; the order sound plays at once. */
	@Test
	public void orderIsSpokenThenItsVoicePlays() throws Exception {
		String shipper = AppServer.login(newPhone());
		// The shipper uploads a voice note, and the name it returns goes into the order's
		// voice_name.
		String voice = upload(shipper, "/sound/uploadvoice", "sound", new byte[] { 1, 2, 3, 4 });
		AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":320100,\"to_no\":310100,\"from_name\":\"南京市\",\"to_name\":\"上海市\",\"order_type\":3,\"cargo_type\":0,"
				+ "\"truck_length\":\"9.6米\",\"truck_type\":\"厢式\",\"msg\":\"今天装货\",\"voice_name\":\"" + voice + "\",\"broadcast_type\":1}");
		// The first item of the driver's subscribed orders, as JSON, becomes the order extra.
		String body = JSON.parseObject(AppServer.send("GET", "/order/truckorders/subscribe2?from_no=0&to_no=0", token, null))
				.getJSONArray("items").getString(0);
		final List<DataSource> played = new ArrayList<DataSource>();
		// Every DataSource handed to a MediaPlayer is recorded, and each is reported as 500 ms
		// long.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		Intent it = new Intent(app, CoreService.class);
		it.putExtra("order", body);
		start(it);
		// The order sound is played during start, before speech is ready.
		assertEquals(Arrays.asList(DataSource.toDataSource("android.resource://com.evbefen.xiaomi_t/" + R.raw.new_order)), played);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Nothing is spoken until the init listener reports SUCCESS, so the test calls it by hand.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The spoken text joins the regions, the truck length (9.6米 spoken as 9米6), the truck
		// type, the message and a lead-in for the voice note.
		assertEquals("江苏省 南京市到上海市需9米6 厢式一辆 货主留言 今天装货 货主语音留言 ", shadowOf(tts).getLastSpokenText());
		// The voice note plays after speech, as the second recorded source, from the local file
		// that FileUtil names for the uploaded voice.
		waitUntil(() -> played.size() == 2);
		assertEquals(DataSource.toDataSource(FileUtil.voiceFileName(voice)), played.get(1));
	}
}
