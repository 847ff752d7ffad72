package com.evbefen.xiaomi_t;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the start and main-screen tests share: not a first start unless a test says so, screens opened as the app opens them and closed after. */
abstract class ScreenTest extends AppTest {
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void notFirstStart() {
		RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putBoolean("flag", false).commit();
	}

	@After
	public void endProcess() {
		closeScreens();
	}

	void closeScreens() {
		for (ActivityController<?> c : opened)
			c.close();
		opened.clear();
	}

	<T extends Activity> T open(Class<T> cls, Intent it) {
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		opened.add(c);
		return c.get();
	}

	/** Opens the screen the intent names, as the system would after startActivity. */
	Activity open(Intent it) throws Exception {
		return open(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
	}

	/** The next screen the activity starts (waiting for answers under way), or null. */
	static Intent next(final Activity a) throws Exception {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String screen(Intent it) {
		return it == null ? null : it.getComponent().getShortClassName();
	}

	/** The visible texts under v, each in brackets. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		Start.collect(v, sb);
		return sb.toString();
	}
}
