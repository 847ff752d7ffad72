/*
 * Drives the main screen with Robolectric against the test server. Each test signs a driver in or
 * stays a guest, then opens the main screen the way the splash hands it over. It checks tab icons,
 * tiles, banners, status tips, notifications and the update and mock-location dialogs, through the
 * intents started and the texts shown. The static helpers build server state, find shown dialog
 * fragments, send back presses and read icon resources. Screens opened here are recorded in
 * ScreenTest's opened list, which closes them after each test.
 */
package com.evbefen.xiaomi_t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.view.ViewFlow;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class IndexActivityTest extends ScreenTest {

	/** Launches the app from its icon and follows the splash to the main screen. */
	IndexActivity main() throws Exception {
		// open with a null intent starts the splash as the launcher would. next waits until the
		// splash starts a screen, and that very intent is then opened, so the main screen receives
		// the extras the splash put on it.
		Intent it = next(open(SplashActivity.class, null));
		assertEquals(".IndexActivity", screen(it));
		IndexActivity a = (IndexActivity) open(it);
		settle();
		return a;
	}

	/** A shipper's order from Shanghai to Nanjing that the driver bids for; taken = the shipper takes the bid. */
	static void bid(String driver, boolean taken) throws Exception {
		// A fresh phone on each call gives a new shipper account, so repeated calls add separate
		// orders from separate shippers.
		String shipper = AppServer.login(newPhone());
		// The new order's id is read from order_id in the server's JSON answer; fastjson's
		// getIntValue yields 0 if the key is absent.
		int order = JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper,
				"{\"from_no\":310100,\"to_no\":320100,\"from_lat\":31.2,\"from_lon\":121.5,\"to_lat\":32.1,\"to_lon\":118.8}")).getIntValue("order_id");
		AppServer.send("POST", "/order/truckorders/" + order + "/bids", driver, "{}");
		// The shipper lists the bids to learn the id the server gave the driver's bid. Only item 0
		// is read, which is this driver's bid because it is the only bid on a new order.
		String bids = AppServer.send("GET", "/order/truckorders/" + order + "/bids", shipper, null);
		// The deal turns the bid into a running order. homeShowsCountsAndOpensRunningOrdersOnce
		// relies on this: one taken bid and one open bid give counts of 2 grabbed and 1 running.
		if (taken)
			AppServer.send("POST", "/order/bids/" + JSON.parseObject(bids).getJSONArray("items").getJSONObject(0).getIntValue("bid_id") + "/deal", shipper, "{}");
	}

	/**
	 * Returns the added fragment whose class is exactly cls, or null if there is none. The main
	 * looper is idled first so that dialogs posted by show() are committed. If several fragments
	 * match, the last in the list wins, and subclasses of cls never match because of the == test.
	 */
	static <T extends Fragment> T dialog(FragmentActivity a, Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		T found = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f != null && f.getClass() == cls && f.isAdded())
				found = cls.cast(f);
		return found;
	}

	/**
	 * Calls onKeyDown directly instead of dispatching, so only the activity's own back handling
	 * runs and no key-up follows.
	 */
	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the drawable resource the ImageView at id shows, taken from the shadow's record of
	 * the resource the drawable was created from.
	 */
	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The pager has pages 0, 1 and 2 behind the nearby, home and mine icons, and the screen opens
	 * on page 1. The vip flag set for the phone shows up as the VIP variant of the mine icon.
	 */
	@Test
	public void tabsSwitchByIconsNotBySwipeAndBackReturnsHomeThenExits() throws Exception {
		long phone = newPhone();
		signIn(driver(phone, "#310100#320100", 3));
		AppServer.vip(phone, 1);
		IndexActivity a = main();
		ViewPager vp = (ViewPager) a.findViewById(R.id.home_viewpager);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(R.drawable.icon_home_my_vip, icon(a, R.id.mine_view));

		a.findViewById(R.id.nearby_view).performClick();
		assertEquals(0, vp.getCurrentItem());
		assertEquals(R.drawable.tab_box_box, icon(a, R.id.nearby_view));
		assertEquals(R.drawable.tab_home_home, icon(a, R.id.home_view));
		// All three events share downTime t and move 800 pixels to the left within 100 ms. A
		// standard ViewPager takes this gesture as a fling to the next page.
		long t = SystemClock.uptimeMillis();
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(0, vp.getCurrentItem()); // a swipe does not page

		a.findViewById(R.id.mine_view).performClick();
		assertEquals(2, vp.getCurrentItem());
		assertEquals(R.drawable.tab_my_my, icon(a, R.id.mine_view));
		assertEquals(R.drawable.icon_home_box, icon(a, R.id.nearby_view));
		// Back from a page other than home returns to page 1 and restores the home icons, instead
		// of starting the exit sequence.
		back(a);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(R.drawable.icon_home_home, icon(a, R.id.home_view));
		assertEquals(R.drawable.icon_home_my_vip, icon(a, R.id.mine_view));

		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
		// On the home page the first back only shows a toast and leaves the process alive. The
		// immediate second back kills the process and finishes the activity.
		back(a);
		assertEquals("若要退出请再按一下", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		back(a);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(a.isFinishing());
	}

	/**
	 * Each notification type in types maps by index to the screen in screens. Every intent carries
	 * order and offer_id, but only the offer_delete round (i == 2) checks that offer_id 7 is
	 * passed on.
	 */
	@Test
	public void notificationsOpenTheScreenTheyName() throws Exception {
		signIn(driver(newPhone(), "#310100#320100", 3));
		String[] types = { "to", "ss", "offer_delete", "offer_mibi" };
		String[] screens = { ".bid.BidListActivity", ".bargain.SellListActivity", ".bargain.ReleaseRecordsActivity",
				".bargain.ReleaseRecordsActivity" };
		ActivityController<IndexActivity> main = null;
		for (int i = 0; i < types.length; i++) {
			Intent it = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("type", types[i])
					.putExtra("order", "{\"order_id\":7}").putExtra("offer_id", 7);
			if (main == null) // the first tap starts the main screen, later ones reach the same one (singleTask)
				opened.add(main = Robolectric.buildActivity(IndexActivity.class, it).setup());
			else
				main.newIntent(it);
			// getNextStartedActivity consumes the intent, so each round sees only what its own
			// intent started.
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(screens[i], screen(next));
			if (i == 2)
				assertEquals(7, next.getIntExtra("offer_id", 0));
		}
	}

	@Test
	public void homeShowsCountsAndOpensRunningOrdersOnce() throws Exception {
		long phone = newPhone();
		String token = driver(phone, "#310100#320100", 3);
		// One taken bid and one open bid set up the expected counts of 2 grabbed and 1 running.
		bid(token, true);
		bid(token, false);
		signIn(token);
		Intent it = next(open(SplashActivity.class, null));
		IndexActivity a = (IndexActivity) open(it);
		assertEquals("已抢订单(2)", ((TextView) a.findViewById(R.id.to_use_count_view)).getText().toString());
		assertEquals("进行中的订单(1)", ((TextView) a.findViewById(R.id.on_the_way_count_view)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.user_status_tip).getVisibility());
		// A running order makes the main screen start RunningTruckActivity by itself, with no tap.
		assertEquals(".bid.RunningTruckActivity", screen(shadowOf(a).getNextStartedActivity()));
		// A third open bid plus a new profile request lets the test see the count rise to 3 and
		// check that no second RunningTruckActivity start comes with it.
		bid(token, false);
		CoreData.sharedInstance().requestProfile(); // a later profile does not open them again
		final TextView bids = (TextView) a.findViewById(R.id.to_use_count_view);
		// The count changes only when the profile answer arrives, so the label is polled instead
		// of asserted at once.
		waitUntil(() -> bids.getText().toString().equals("已抢订单(3)"));
		assertEquals("已抢订单(3)", bids.getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void statusTipTellsGuestUnregisteredReviewingRejected() throws Exception {
		String[] tips = { "您尚未登录，点击登录", "您尚未注册物流小秘，请点此注册", "您的资料还在审核中，暂时无法使用某些功能", "您的资料未能审核通过，请点此重新审核" };
		String[] screens = { ".login.VerifyMobileActivity", ".login.VerifyMobileActivity", null, ".login.ReauthActivity" };
		// status runs from -1 to 2. -1 stands for a guest and is never signed in, and status + 1
		// indexes tips and screens; for example, status 2 picks the rejected tip and
		// ReauthActivity. The guest round must come first because the loop only ever signs in.
		for (int status = -1; status < 3; status++) {
			if (status >= 0)
				signIn(driver(newPhone(), "#310100#320100", status));
			IndexActivity a = open(IndexActivity.class, null);
			TextView tip = (TextView) a.findViewById(R.id.user_status_tip);
			assertEquals(View.VISIBLE, tip.getVisibility());
			assertEquals(tips[status + 1], tip.getText().toString());
			// Only status 1, still under review, shows a disabled tip. Its click starts nothing,
			// which is why screens[2] is null.
			assertEquals(status != 1, tip.isEnabled());
			tip.performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[status + 1], screen(it));
			// The target screen is opened so its own start-up runs before closeScreens clears
			// everything for the next status.
			if (it != null)
				open(it);
			closeScreens();
		}
	}

	@Test
	public void guestTilesAskToLoginWhereTheCodeAsksAndBannersComeFromTheServer() throws Exception {
		IndexActivity a = main();
		// For a guest these three tiles show DialogCommon asking to log in, and its OK button
		// leads to VerifyMobileActivity.
		for (int id : new int[] { R.id.today_truck_view, R.id.on_the_way_truck_view, R.id.invite_friend }) {
			a.findViewById(id).performClick();
			View d = dialog(a, DialogCommon.class).getView();
			assertEquals("使用此功能需要登录小秘，您要登录吗？", ((TextView) d.findViewById(R.id.content_view)).getText().toString());
			d.findViewById(R.id.btn_ok).performClick();
			assertEquals(".login.VerifyMobileActivity", screen(shadowOf(a).getNextStartedActivity()));
		}
		// These tiles open their screens directly even for a guest. Each started screen is opened
		// as well, so its start-up runs too.
		int[] tiles = { R.id.use_truck_view, R.id.my_mibi, R.id.request_cargo, R.id.my_broadcast, R.id.cha_wei_zhang, R.id.special_offer_view };
		String[] screens = { ".bid.BidListActivity", ".settings.MyMibiActivity", ".bargain.ReleaseCargoActivity",
				".bargain.ReleaseRecordsActivity", ".common.WebActivity", ".bargain.SellListActivity" };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i], screen(it));
			if (tiles[i] == R.id.cha_wei_zhang)
				assertEquals("违章查询", it.getStringExtra("title"));
			open(it);
		}
		// the guest's banners come from /sys/views
		List<String> links = banners();
		// Banners load asynchronously. The indicator gets one child per banner, so matching
		// links.size() shows that none were dropped or added.
		waitUntil(() -> ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount() > 0);
		assertEquals(links.size(), ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
		// Positions follow the server's order, so indexOf finds each link's place. A link naming
		// an activity class opens that activity, while WEB opens WebActivity with its url and, for
		// a guest, canShare false.
		assertEquals(".settings.RangkingActivity", screen(tapBanner(a, links.indexOf("com.evbefen.xiaomi_t.settings.RangkingActivity"))));
		Intent web = tapBanner(a, links.indexOf(WEB));
		assertEquals(".common.WebActivity", screen(web));
		assertEquals(WEB, web.getStringExtra("url"));
		assertFalse(web.getBooleanExtra("canShare", true));

		// views of other strips only: the home strip is left empty
		a.homeFragment.onBanners(JSON.parseObject("{\"items\":[{\"container\":\"TT\",\"content_type\":1}]}", SysViews.SysViewsData.class));
		// The TT item is not a home-strip view, so the banners shown earlier are replaced by none
		// rather than kept.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.view_flow)).getChildCount());
	}

	/**
	 * Banners are matched by value, so this must equal the content_link the test server returns.
	 */
	static final String WEB = "http://live.app.example/actweb/guide";

	/** The links of the home banners the server offers: views of no container or of container F1, in order. */
	static List<String> banners() throws Exception {
		List<String> links = new ArrayList<String>();
		// The null token fetches the list as a guest. The signed-in test compares its banners with
		// this same list.
		for (Object o : JSON.parseObject(AppServer.send("GET", "/sys/views", null, null)).getJSONArray("items")) {
			String c = ((JSONObject) o).getString("container");
			// A missing or empty container counts as the home strip, like F1. For example, items
			// with containers null, F1 and TT give two links, in server order.
			if (c == null || c.isEmpty() || c.equals("F1"))
				links.add(((JSONObject) o).getString("content_link"));
		}
		return links;
	}

	/**
	 * setSelection moves the flow to position before the selected view's image is clicked. The
	 * intent that click started is returned and consumed from the shadow.
	 */
	static Intent tapBanner(Activity a, int position) {
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.view_flow);
		flow.setSelection(position);
		flow.getSelectedView().findViewById(R.id.image).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void driverTilesOpenTheirScreensAndBannersComeFromTheProfile() throws Exception {
		signIn(driver(newPhone(), "#110100", 3));
		IndexActivity a = main();
		// Once signed in, the three tiles that asked a guest to log in open their screens straight
		// away.
		int[] tiles = { R.id.today_truck_view, R.id.on_the_way_truck_view, R.id.invite_friend, R.id.use_truck_view };
		String[] screens = { ".bid.HasBidListActivity", ".bid.RunningTruckActivity", ".settings.InviteFriendsActivity",
				".bid.BidListActivity" };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i], screen(it));
			open(it);
		}
		// The "#110100" setting given to driver is what this toast reports as 北京市.
		assertEquals("根据您的设置，将收听 北京市的货源", ShadowToast.getTextOfLatestToast());
		// Signed in, the banners come from the profile, yet their count and WEB's position must
		// match the /sys/views list; canShare then comes as true.
		assertEquals(banners().size(), ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
		assertTrue(tapBanner(a, banners().indexOf(WEB)).getBooleanExtra("canShare", false));
	}

	@Test
	public void updateDialogOffersTheNewVersionAndStartsItsDownload() throws Exception {
		String[] versions = { "9.1", "9.9" }; // 9.9 must be taken (the server's /vt/ list)
		try {
			// Each version is fed in as the update check's answer, and the update status is set to
			// -1 again before each main(), so every round shows its own dialog.
			for (String v : versions) {
				UpdateResponse r = new UpdateResponse();
				r.version = v;
				r.updateLog = "修正了一些问题";
				UmengUpdateAgent.setTestUpdate(r);
				CoreData.sharedInstance().setUpdateStatus(-1);
				IndexActivity a = main();
				View d = dialog(a, CommonDialog.class).getView();
				assertEquals("发现新版本", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
				assertEquals("最新版本：" + v + "\n\n更新内容\n修正了一些问题", ((TextView) d.findViewById(R.id.content_view)).getText().toString());
				TextView cancel = (TextView) d.findViewById(R.id.btn_cancel);
				// For 9.9 the cancel button is hidden so the update cannot be declined; for 9.1
				// the button offers to skip.
				if (v.equals("9.9"))
					assertEquals(View.GONE, cancel.getVisibility());
				else
					assertEquals("暂不升级", cancel.getText().toString());
				assertEquals("立即升级", ((TextView) d.findViewById(R.id.btn_ok)).getText().toString());
				d.findViewById(R.id.btn_ok).performClick();
				// OK hands the very same UpdateResponse object to the download, checked by
				// identity.
				assertSame(r, UmengUpdateAgent.getDownload());
				closeScreens();
			}
		} finally {
			// Clearing the test answer in finally means later tests see no pending update.
			UmengUpdateAgent.setTestUpdate(null);
		}
	}

	@Test
	public void mockLocationsAllowedAskToTurnThemOff() throws Exception {
		// Writing ALLOW_MOCK_LOCATION = 1 into the secure settings is what the main screen's
		// start-up check finds.
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		IndexActivity a = main();
		View d = dialog(a, DialogCommon.class).getView();
		assertEquals(a.getString(R.string.open_development_option), ((TextView) d.findViewById(R.id.content_view)).getText().toString());
		// With cancel hidden the dialog can only lead on to the developer settings, which OK opens
		// by action.
		assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
