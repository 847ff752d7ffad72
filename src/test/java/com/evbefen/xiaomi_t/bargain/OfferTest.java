package com.evbefen.xiaomi_t.bargain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.service.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the special-offer tests share: offers and files put on the server as another user would. */
abstract class OfferTest extends AppTest {

	static final String HEAVY = "{\"offer_type\":2,\"cargo_type\":1,\"cargo_amount\":12.5,\"price\":300,\"from_no\":110100,\"to_no\":310100,\"avaliable_hours\":3,\"msg\":\"急走\"";

	static List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts a screen as the system does; it is destroyed after the test (its receivers would hear later tests). */
	static <T extends Activity> T start(Class<T> c, Intent it) {
		ActivityController<T> ac = Robolectric.buildActivity(c, it);
		started.add(ac);
		return ac.setup().get();
	}

	@After
	public void destroyScreens() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
	}

	/** Posts an offer (JSON without its closing brace; a reward is paid at once) and returns its id. */
	static int post(String token, String json, int mibi) throws Exception {
		json += ",\"total_mibi_count\":" + mibi + ",\"need_mibi_count\":" + mibi + "}";
		return JSON.parseObject(AppServer.send("POST", "/specialoffer", token, json)).getIntValue("offer_id");
	}

	/** What the uploads carry: a voice clip's header. */
	static final byte[] AMR = "#!AMR\n".getBytes();

	/** A list the server holds and no endpoint shows (e.g. complaints). */
	static List<JSONObject> held(String name) {
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AppServer.class, "server"), name);
	}

	/** A push message arrives; the user taps its notification: returns the screen the app then starts. */
	static Intent pushed(String message) {
		Context app = RuntimeEnvironment.getApplication();
		new PushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		List<Notification> l = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		Intent it = shadowOf(l.get(l.size() - 1).contentIntent).getSavedIntent();
		return shadowOf(start(IndexActivity.class, it)).getNextStartedActivity();
	}

	/** The list of a list screen once its first page shows. */
	static ListView listed(Activity a) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.listView);
		waitUntil(() -> lv.getChildCount() > 0 && lv.getChildAt(0).findViewById(R.id.seek_cargo_time) != null && !lv.isLayoutRequested());
		return lv;
	}

	static String text(View v, int id) {
		View t = v.findViewById(id);
		return t == null ? "" : ((TextView) t).getText().toString();
	}

	/** Taps the visible text under v (where its row or cell takes the tap). */
	static boolean tap(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> p = (AdapterView<?>) v.getParent();
				p.performItemClick(v, p.getPositionForView(v), 0);
			} else {
				while (!v.hasOnClickListeners() && v.getParent() instanceof View)
					v = (View) v.getParent();
				v.performClick();
			}
			return true;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
