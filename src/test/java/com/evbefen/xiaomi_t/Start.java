/*
 * Starts the test server, publishes its address through the app.server property, and walks through
 * screens from the launcher activity. Each screen is built from the intent the previous one
 * started. Each screen gets three seconds of looper time, then its visible texts are printed by
 * collect and its decor view is drawn to a PNG. The walk ends when a screen starts nothing.
 */
package com.evbefen.xiaomi_t;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -q test -Dtest=Start): the replacement server, then the launcher activity under
 * XMApplication; each activity it goes on to is started in turn, printed with its visible texts and saved
 * as target/screens/N-Activity.png. The host's part only: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		System.setProperty("app.server", AppServer.start());
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.evbefen.xiaomi_t", SplashActivity.class.getName());
		// n caps the walk at five screens, so two screens that start each other cannot loop
		// forever.
		for (int n = 1; next != null && n <= 5; n++) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			Activity a = c.get();
			// Thirty rounds of 100 ms of looper time, each with a short real sleep, let posted
			// delays and background answers land before the screen is captured.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			View root = a.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collect(root, texts);
			System.out.println(n + ". " + a.getClass().getSimpleName() + ":" + texts);
			// Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
			// height when the decor view has not been laid out.
			Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			next = shadowOf(a).getNextStartedActivity();
		}
	}

	/**
	 * Hidden subtrees are skipped whole, and empty TextViews add nothing. For example, a visible
	 * layout holding one TextView showing 小秘 gives " [小秘]", the splash text the tests assert.
	 */
	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
