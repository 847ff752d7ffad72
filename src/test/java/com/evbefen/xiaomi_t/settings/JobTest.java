package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of the Mine tab, my info, mibi and treasure box screens share. */
abstract class JobTest extends AppTest {

	/** The screen the app opens after login; today's red bag (another job) has been opened already. */
	static IndexActivity home() throws Exception {
		CoreData.sharedInstance().getDailyData().redbag = true;
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		settle();
		return a;
	}

	/**
	 * A shipper's order from Shanghai to Nanjing that this driver bids for; the shipper takes the bid, the
	 * driver delivers and the shipper gives these stars.
	 */
	static void ratedJob(String driver, int stars) throws Exception {
		String shipper = AppServer.login(newPhone());
		int order = JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":310100,\"to_no\":320100,"
				+ "\"from_lat\":31.2,\"from_lon\":121.5,\"to_lat\":32.1,\"to_lon\":118.8}")).getIntValue("order_id");
		AppServer.send("POST", "/order/truckorders/" + order + "/bids", driver, "{}");
		String bids = AppServer.send("GET", "/order/truckorders/" + order + "/bids", shipper, null);
		AppServer.send("POST", "/order/bids/" + JSON.parseObject(bids).getJSONArray("items").getJSONObject(0).getIntValue("bid_id") + "/deal", shipper, "{}");
		int task = JSON.parseObject(AppServer.send("GET", "/social/tasks", driver, null)).getJSONArray("items").getJSONObject(0).getIntValue("task_id");
		AppServer.send("POST", "/social/tasks/" + task + "/status", driver, "{\"status\":1,\"lat\":31.2,\"lon\":121.5}");
		AppServer.send("POST", "/social/tasks/" + task + "/status", driver, "{\"status\":2,\"lat\":32.1,\"lon\":118.8}");
		AppServer.send("POST", "/social/tasks/rating?task_id=" + task, shipper, "{\"rating\":" + stars + "}");
	}

	/** Starts the activity that the last action asked for (it must be of this class), as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, it).setup().get();
		settle();
		return a;
	}

	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null)
				return f;
		}
		return null;
	}

	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d.getWindow().getDecorView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
