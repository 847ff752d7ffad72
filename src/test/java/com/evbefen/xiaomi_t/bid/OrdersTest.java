package com.evbefen.xiaomi_t.bid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.HomeActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the order tests share: a shipper, his orders from a city of this test's own, the bid he takes, taps and texts. */
public abstract class OrdersTest extends AppTest {

	static Iterator<String> cities;
	/** This test's city ("id name"): no other test of the JVM posts orders from it (the server keeps them all). */
	String city;
	int from;

	@Before
	public void pickCity() throws Exception {
		synchronized (OrdersTest.class) {
			if (cities == null) {
				List<String> l = new ArrayList<String>();
				for (String c : Files.readAllLines(new File("src/main/assets/regions.txt").toPath()))
					if (c.matches("1[3-5](0[1-9]|[1-9]\\d)00 .*"))
						l.add(c);
				cities = l.iterator();
			}
			city = cities.next();
		}
		from = Integer.parseInt(city.substring(0, 6));
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
	}

	static String shipper() throws Exception {
		String t = AppServer.login(newPhone());
		AppServer.send("POST", "/auth/newcert", t, "{\"user_name\":\"张老板\",\"org_name\":\"张记物流\",\"user_type\":1}");
		return t;
	}

	/** An approved driver whose cities are this test's city, Shanghai and Tianjin. */
	String driver() throws Exception {
		return driver(newPhone(), "#" + from + "#310100#120100", 3);
	}

	/** The shipper posts an order from this test's city to Shanghai, loading today at 23:30; more: JSON fields replacing these. */
	int post(String shipper, String more) throws Exception {
		return JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":" + from + ",\"to_no\":310100,"
				+ "\"from_name\":\"东区仓库\",\"to_name\":\"上海浦东\",\"km\":1213.5,\"cargo_type\":0,\"truck_length\":\"9.6米\","
				+ "\"truck_type\":\"厢式\",\"msg\":\"急\",\"order_time\":\"" + time(System.currentTimeMillis()).substring(0, 10)
				+ " 23:30:00.000\"" + more + "}")).getIntValue("order_id");
	}

	static void bid(String driver, int orderId) throws Exception {
		AppServer.send("POST", "/order/truckorders/" + orderId + "/bids", driver, "{\"offer_id\":0}");
	}

	/** The driver bids on the order and the shipper takes his bid (AcceptBid), which makes it a task. */
	static void deal(String shipper, String driver, int orderId) throws Exception {
		bid(driver, orderId);
		JSONArray bids = JSON.parseObject(AppServer.send("GET", "/order/truckorders/" + orderId + "/bids", shipper, null)).getJSONArray("items");
		AppServer.send("POST", "/order/bids/" + bids.getJSONObject(bids.size() - 1).getIntValue("bid_id") + "/deal", shipper, null);
	}

	/** The home screen, a tap on one of its entries, and the activity that tap starts. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, int viewId) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(viewId).performClick();
		// The home screen may have opened running orders by itself before: the tap's activity is the last one.
		Intent it = null;
		for (Intent n; (n = shadowOf(home).getNextStartedActivity()) != null;)
			it = n;
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup();
	}

	/** Row i (after the headers) as the list shows it, scrolled to the top. */
	static View row(ListView l, int i) {
		l.setSelectionFromTop(i + l.getHeaderViewsCount(), 0);
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Every media player the app creates from now on, each answering as a 3 s clip. */
	static List<ShadowMediaPlayer> players() {
		final List<ShadowMediaPlayer> l = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> l.add(s));
		return l;
	}

	static boolean playing(List<ShadowMediaPlayer> l, DataSource ds) {
		for (ShadowMediaPlayer s : l)
			if (ds.equals(s.getDataSource()) && s.getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}
}
