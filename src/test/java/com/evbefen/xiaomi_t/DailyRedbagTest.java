/*
 * Tests the daily red bag flow of IndexActivity against AppServer through the helpers of AppTest.
 * Each test registers a new approved driver, signs in and opens the main screen, which asks the
 * server for the day's red bag. Depending on XMConfig flags or a red bag page set on the server,
 * the screen shows the unopened dialog, then the opened one once 福 is tapped, or starts
 * WebActivity directly. Mibi totals are compared between the server's profile and CoreData, and
 * every MediaPlayer created is collected to check the coin sound. After each test the server's red
 * bag page is unset.
 */
package com.evbefen.xiaomi_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The daily red bag: the main screen asks /act/daily on resume and shows what the server gives, once a day. */
public class DailyRedbagTest extends AppTest {

	/**
	 * Session token of this test's driver, used both to sign in and to read the server's profile
	 * directly.
	 */
	String token;
	ActivityController<IndexActivity> main;
	/**
	 * Filled by the ShadowMediaPlayer create listener; each test expects exactly one player, the
	 * coin sound.
	 */
	final List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();

	@Before
	public void newDay() throws Exception {
		// A fresh phone for each test, since the server keeps its users for the JVM's life,
		// registered with status 3, approved.
		token = driver(newPhone(), "#110100#310100", 3);
		signIn(token);
		// Robolectric has no media data for the raw mibi sound; registering a 500 ms duration lets
		// the player prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evbefen.xiaomi_t/" + R.raw.mibi),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> sounds.add(p));
	}

	@After
	public void reset() {
		// Unsets the page that some tests set, so the next test starts without one.
		AppServer.redbagPage(null);
	}

	/**
	 * Reads the driver's mibi total straight from the server, not through the app, for comparison
	 * with what the app shows.
	 */
	int serverMibi() throws Exception {
		return JSON.parseObject(AppServer.send("GET", "/profile", token, null)).getIntValue("mibi_count");
	}

	/** Opens the main screen and waits for today's red bag dialog. */
	DialogFragment open() throws Exception {
		main = Robolectric.buildActivity(IndexActivity.class).setup();
		// The dialog appears only after the red bag answer comes back from another thread, hence
		// the wait.
		waitUntil(() -> dialog() != null);
		return dialog();
	}

	/** The red bag dialog on screen, if any. */
	DialogFragment dialog() {
		for (Fragment f : main.get().getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment && f.getView() != null && f.getClass().getName().contains(".redbag.")) return (DialogFragment) f;
		return null;
	}

	/** Taps 福 on the unopened red bag: the coin sound plays and the opened one shows the mibi won. */
	DialogFragment tapFu(DialogFragment unopened) throws Exception {
		unopened.getView().findViewById(R.id.fu_btn).performClick();
		// The opened dialog is a different fragment, so the wait ends only when a red bag dialog
		// other than the tapped one shows.
		waitUntil(() -> dialog() != null && dialog() != unopened);
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
		return dialog();
	}

	@Test
	public void versionTwoOpensWithTheMibiWonOnceADay() throws Exception {
		// With this flag the opened dialog offers the iPhone button that leads to the newyear2015
		// page.
		XMConfig.redbagIPhone = true;
		int before = serverMibi();
		DialogFragment opened = tapFu(open());
		// The amount won is not known beforehand, so it is taken as the server's increase; the
		// dialog and CoreData's profile must show the same number.
		int won = serverMibi() - before;
		assertTrue(won > 0);
		assertEquals(won + "", ((TextView) opened.getView().findViewById(R.id.mibi_count)).getText().toString());
		assertEquals(before + won, CoreData.sharedInstance().getProfileData().getMibi_count());
		opened.getView().findViewById(R.id.iphone_btn).performClick();
		Intent web = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/actweb/newyear2015"));

		// nothing more that day: back on the main screen no red bag shows and no mibi is added
		main.pause().resume();
		settle();
		assertNull(dialog());
		assertEquals(before + won, serverMibi());
	}

	@Test
	public void versionOneOpensTheHistoryPage() throws Exception {
		// With this flag the opened dialog offers the history button instead.
		XMConfig.redbagHistory = true;
		DialogFragment opened = tapFu(open());
		opened.getView().findViewById(R.id.view_history_btn).performClick();
		Intent web = shadowOf(main.get()).getNextStartedActivity();
		assertTrue(web.getStringExtra("url").endsWith("/actweb/my2014"));
		// The history page opens with sharing allowed; false is the default if the extra were
		// missing.
		assertTrue(web.getBooleanExtra("canShare", false));
	}

	@Test
	public void redbagPageOpensWithItsShareData() throws Exception {
		// With a page set, the server's answer sends the app straight to that page instead of the
		// dialog.
		AppServer.redbagPage("http://live.app.example/actweb/redbag2015");
		int before = serverMibi();
		main = Robolectric.buildActivity(IndexActivity.class).setup();
		waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent web = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("http://live.app.example/actweb/redbag2015", web.getStringExtra("url"));
		// The share data travels as a JSON string extra and is parsed back here.
		IndexActivity.WebViewShareData share = JSON.parseObject(web.getStringExtra("shareDataStr"), IndexActivity.WebViewShareData.class);
		assertEquals("http://live.app.example/actweb/redbag", share.getShareUrl());
		assertNotNull(share.getSharePic());
		// The coin sound still plays and the mibi still count, though no dialog was tapped.
		assertEquals(1, sounds.size());
		assertEquals(serverMibi(), CoreData.sharedInstance().getProfileData().getMibi_count());
		assertTrue(serverMibi() > before);

		// the page's own link shares the share data to the WeChat timeline
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.web_view);
		// WebActivity loads the page with the signed-in user's id appended as a user_id parameter.
		assertEquals("http://live.app.example/actweb/redbag2015?user_id=" + CoreData.sharedInstance().getProfileData().getUser_id(),
				shadowOf(view).getLastLoadedUrl());
		// The title bar follows the page title handed to the chrome client.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "新春红包");
		assertEquals("新春红包", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		// A package named com.tencent.mm is installed so WeChat counts as present before sharing.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(page.getPackageManager()).installPackage(wx);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xmapp://share_wx");
		// WXAPIFactory.sent holds the last request given to the WeChat API; it is checked against
		// the share data field by field, with the picture decoded from Base64.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent;
		assertEquals(share.getShareUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(share.getShareTitle(), req.message.title);
		assertEquals(share.getShareDesc(), req.message.description);
		assertArrayEquals(AppUtil.decodeBASE64(share.getSharePic()), req.message.thumbData);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}

	/** The main screen, opened before the driver signed in, is closed while his day is asked. */
	void askAfterLeaving() throws Exception {
		// Cleared so the screen opens without a signed-in driver.
		CoreData.sharedInstance().clearSession();
		main = Robolectric.buildActivity(IndexActivity.class).setup();
		// Paused and stopped before sign-in, so the screen is no longer in front when the day is
		// asked.
		main.pause().stop();
		signIn(token);
		// the online settings came: the screen asks for the day again
		LocalBroadcastManager.getInstance(main.get()).sendBroadcastSync(new Intent("com.evbefen.xiaomi_t.umeng_update"));
		// Destroyed right after the broadcast, so the answer arrives with no screen to show a
		// dialog on.
		main.destroy();
	}

	@Test
	public void anAnswerAfterTheMainScreenClosed() throws Exception {
		// closed: no red bag can show, and the day's mibi still counts
		askAfterLeaving();
		// The day's red bag flag is set in CoreData even with the screen gone, and the profile's
		// mibi match the server.
		waitUntil(() -> CoreData.sharedInstance().getDailyData().redbag);
		assertEquals(serverMibi(), CoreData.sharedInstance().getProfileData().getMibi_count());

		// closed: the day's page still opens
		newProcess();
		token = driver(newPhone(), "#110100", 3);
		AppServer.redbagPage("http://live.app.example/actweb/redbag2015");
		askAfterLeaving();
		// Even after its destroy, the activity is the one that starts the page, as its shadow
		// records.
		waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		assertEquals("http://live.app.example/actweb/redbag2015", shadowOf(main.get()).getNextStartedActivity().getStringExtra("url"));
	}
}
