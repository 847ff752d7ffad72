/*
 * Tests the splash screen and the welcome pages with Robolectric: what the splash shows and plays,
 * its routing by the profile fetched from the test server, its network-error retry and its exit on
 * back. It also tests the first-start welcome flow, whose last page routes by the kept user
 * status. ScreenTest's notFirstStart clears the welcome flag before each test, so only a test that
 * sets it back to true sees the welcome pages.
 */
package com.evbefen.xiaomi_t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SplashActivityTest extends ScreenTest {

	@Test
	public void launchShowsSplashPlaysStartSoundThenMainScreenAsGuest() throws Exception {
		// Registering 500 ms of media info for the start sound lets the shadow player start it.
		// The create listener captures each player so the first one's source and state can be
		// checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evbefen.xiaomi_t/" + R.raw.app_start),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		Activity splash = open(SplashActivity.class, null);
		assertEquals(" [小秘]", texts(splash.getWindow().getDecorView()));
		assertEquals(R.raw.app_start, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// 900 ms of main-looper time alone does not move the splash on. next then waits until the
		// main screen is started.
		shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertEquals(".IndexActivity", screen(next(splash)));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void routesBySessionUserStatus() throws Exception {
		String[] screens = { ".IndexActivity", ".login.ReviewingActivity", ".login.ReauthActivity", ".IndexActivity",
				".login.VerifyMobileActivity" };
		String[] toasts = { null, null, "您的资料未通过审核，请重新提交验证资料！", null, "您的号码已经被禁用，请联系小秘客服！" };
		// The kept session always has status 1, while the server review sets the real one.
		// Statuses 0 and 3 go to the main screen, 1 goes to ReviewingActivity, 2 goes to
		// ReauthActivity with a toast, and 4 goes to VerifyMobileActivity with the disabled-number
		// toast.
		for (int status = 0; status < 5; status++) {
			long phone = newPhone();
			signIn(driver(phone, "#110100", 1));
			AppServer.review(phone, status); // the splash routes by the profile it fetches, not the one kept
			// Toasts are reset each round so that an expected null means this round showed none.
			ShadowToast.reset();
			Activity splash = open(SplashActivity.class, null);
			Intent it = next(splash);
			assertEquals(screens[status], screen(it));
			assertEquals(toasts[status], ShadowToast.getTextOfLatestToast());
			// The fetched status also replaces the kept profile in CoreData.
			assertEquals(status, CoreData.sharedInstance().getProfileData().getUser_status());
			open(it);
			closeScreens();
		}
	}

	@Test
	public void profileFailureShowsNetErrorWhoseRetryTriesAgain() throws Exception {
		signIn(driver(newPhone(), "#110100", 3));
		// The real address is saved and restored in finally, so only the first fetch meets the
		// failing address and the retry reaches the server again.
		String server = System.getProperty("app.server");
		System.setProperty("app.server", "http://127.0.0.1:1");
		Activity splash;
		try {
			splash = open(SplashActivity.class, null);
			final View error = splash.findViewById(R.id.net_data_error);
			waitUntil(() -> error.getVisibility() == View.VISIBLE);
			assertEquals(View.VISIBLE, error.getVisibility());
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("app.server", server);
		}
		splash.findViewById(R.id.btn_refresh).performClick();
		// The retry hides the error view at once, and the next fetch succeeds and leads to the
		// main screen.
		assertEquals(View.GONE, splash.findViewById(R.id.net_data_error).getVisibility());
		assertEquals(".IndexActivity", screen(next(splash)));
	}

	@Test
	public void backOnSplashExits() throws Exception {
		Activity splash = open(SplashActivity.class, null);
		// Back on the splash kills the process at once, with no second-press toast as there is on
		// the main screen.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartShowsWelcomePagesWhoseLastRoutes() throws Exception {
		XMConfig.redbagIPhone = true;
		// Setting the welcome flag to true undoes notFirstStart, so this start counts as the
		// first.
		RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putBoolean("flag", true).commit();
		Activity splash = open(SplashActivity.class, null);
		assertTrue(texts(splash.getWindow().getDecorView()).contains("新年快乐"));
		Intent it = next(splash);
		assertEquals(".welcome.WelcomeActivity", screen(it));
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, it).setup();
		opened.add(c);
		c.recreate(); // turning the phone rebuilds the pages
		WelcomeActivity w = c.get();
		ViewPager vp = (ViewPager) w.findViewById(R.id.welcome_viewpager);
		assertEquals(4, vp.getAdapter().getCount());
		ImageView[] dots = { w.dot1, w.dot2, w.dot3, w.dot4 };
		// Each page marks exactly its own dot with dot_shi and all the others with dot_kong.
		// Idling lets the page-change callback run before the dots are read.
		for (int page = 0; page < 4; page++) {
			vp.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
			for (int d = 0; d < 4; d++)
				assertEquals(d == page ? R.drawable.dot_shi : R.drawable.dot_kong, shadowOf(dots[d].getDrawable()).getCreatedFromResId());
		}
		assertTrue(!page(w, 2).hasOnClickListeners()); // only the last page takes a tap
		page(w, 3).performClick();
		assertTrue(w.isFinishing());
		assertEquals(".IndexActivity", screen(shadowOf(w).getNextStartedActivity())); // a guest
		assertTrue(!RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).getBoolean("flag", true)); // once only
	}

	@Test
	public void welcomeRoutesByKeptUserStatus() throws Exception {
		String[] screens = { ".login.VerifyMobileActivity", ".login.ReviewingActivity", ".login.ReauthActivity", ".IndexActivity",
				".login.VerifyMobileActivity" };
		String[] toasts = { null, null, "您的资料未通过审核，请重新提交验证资料！", null, "您的号码已经被禁用，请联系小秘客服！" };
		// Without a fetched profile the welcome page routes by the signed-in status. Unlike the
		// splash, status 0 goes to VerifyMobileActivity.
		for (int status = 0; status < 5; status++) {
			signIn(driver(newPhone(), "#110100", status));
			ShadowToast.reset();
			WelcomeActivity w = open(WelcomeActivity.class, null);
			((ViewPager) w.findViewById(R.id.welcome_viewpager)).setCurrentItem(3);
			page(w, 3).performClick();
			assertEquals(screens[status], screen(shadowOf(w).getNextStartedActivity()));
			assertEquals(toasts[status], ShadowToast.getTextOfLatestToast());
		}
	}

	/** The page's own view (the fragment manager wraps it in a frame). */
	static View page(FragmentActivity a, int page) {
		// The tag has the form the support FragmentPagerAdapter gives its pages,
		// android:switcher:<pager id>:<position>, so page fragments are found without going
		// through the adapter.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.welcome_viewpager + ":" + page);
		return ((ViewGroup) f.getView()).getChildAt(0);
	}
}
