/*
 * Robolectric tests of the screen that WeChat's answer to a share opens. Before each test, a
 * driver signs in against the local AppServer and the main screen opens. Each answer starts
 * WXEntryActivity with the "errCode" and "transaction" extras that the WeChat stub's handleIntent
 * reads. The tests then check the toast, the mibi balance from /profile and the share broadcast.
 */
package com.evbefen.xiaomi_t.wxapi;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** WeChat comes back after a share (WXEntryActivity) while the main screen is open. */
public class WXEntryActivityTest extends AppTest {

	String token;

	@Before
	public void mainScreen() throws Exception {
		token = driver(newPhone(), "#110100#310100", 3);
		signIn(token);
		CoreData.sharedInstance().getDailyData().redbag = true;
		// The shadow MediaPlayer needs media info for the mibi sound's resource URI before the app
		// can play it; without this, Robolectric's shadow throws on that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evbefen.xiaomi_t/" + R.raw.mibi),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		Robolectric.buildActivity(IndexActivity.class).setup();
		settle();
	}

	/** WeChat's answer: errCode and the share's transaction. */
	void answer(int errCode, String transaction) throws Exception {
		// Resetting clears the latest toast, so toast() waits for this answer's toast rather than
		// an earlier one.
		ShadowToast.reset();
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("errCode", errCode).putExtra("transaction", transaction)).setup().get().isFinishing());
	}

	/** The toast shown once the server's answer is back. */
	static String toast() throws Exception {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	int mibi() throws Exception {
		return JSON.parseObject(AppServer.send("GET", "/profile", token, null)).getIntValue("mibi_count");
	}

	@Test
	public void aShareIsRewardedOnce() throws Exception {
		String shipper = AppServer.login(newPhone());
		int order = JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper,
				"{\"from_no\":110100,\"to_no\":310100,\"cargo_type\":1,\"truck_length\":\"9.6米\"}")).getIntValue("order_id");
		// The server pays a share only once per user, kind and id. So each transaction is answered
		// twice: the first answer is rewarded and the second gets only the plain success toast.
		for (String transaction : new String[] { "shop:1", "order:" + order }) {
			int before = mibi();
			// Clearing the flag first lets the check below prove that the rewarded answer marked
			// the profile invalid.
			CoreData.sharedInstance().setProfileInvalid(false);
			answer(0, transaction);
			String shown = toast();
			assertTrue(mibi() > before);
			assertEquals("分享成功，获得" + (mibi() - before) + "蜜币", shown);
			assertTrue(CoreData.sharedInstance().isProfileInvalid());

			answer(0, transaction);
			assertEquals("微信分享成功", toast());
		}
	}

	@Test
	public void otherAnswers() throws Exception {
		// Bid 99999 does not exist, so the server's 404 text is what the toast shows.
		answer(0, "bid:99999");
		assertEquals("竞价不存在", toast());
		answer(0, "");
		// This toast is read without waiting, so an empty transaction must show it during setup.
		assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());

		final List<String> offers = new ArrayList<String>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				offers.add(intent.getStringExtra("offer_id"));
			}
		}, new IntentFilter("com.evbefen.xiaomi_t.sharesuccess"));
		answer(0, "bargainshare:12");
		assertEquals("[12]", offers.toString());

		// cancelled in WeChat: nothing is asked, nothing shown
		int before = mibi();
		answer(-2, "shop:2");
		settle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(before, mibi());
	}
}
