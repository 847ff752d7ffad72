/*
 * Exercises the list where other drivers' offers appear: row text and the per-second countdown,
 * the title refresh, voice playback, sharing to WeChat for a mibi reward, and a pushed offer that
 * opens the list with it on top. Offers come from a second driver through post while the signed-in
 * driver only views them. Robolectric shadows record the media players, toasts and installed
 * packages that the asserts read.
 */
package com.evbefen.xiaomi_t.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SellListActivityTest extends OfferTest {

	@Test
	public void offersCountDownRefreshAndPlay() throws Exception {
		String other = driver(newPhone(), "#110100#310100", 3);
		// The uploaded clip's stored name goes into the offer, so its row gets a play button.
		String voice = upload(other, "/sound/uploadvoice", "sound", AMR);
		post(other, HEAVY + ",\"voice_name\":\"" + voice + "\",\"voice_duration\":3", 0);
		signIn(driver(newPhone(), "#110100#310100", 3));
		ListView lv = listed(start(SellListActivity.class, null));
		View row = lv.getChildAt(0);
		assertEquals("北京市 → 上海市", text(row, R.id.seek_cargo_from_name) + text(row, R.id.seek_cargo_to_name));
		assertEquals("重货 12.5吨 ￥300/吨 王师傅车队 王师傅 留言：急走", text(row, R.id.seek_cargo_truck_len_type) + " "
				+ text(row, R.id.seek_cargo_special_price) + " " + text(row, R.id.seek_cargo_org_name) + " " + text(row, R.id.seek_cargo_message));
		String left = text(row, R.id.seek_cargo_time);
		// The offer lasts 3 hours and the countdown is prefixed 剩余.
		assertTrue(left, left.matches("剩余02:5\\d:\\d\\d"));
		// A real second passes on the wall clock and the looper runs its due timer work, so the
		// countdown text must have moved on.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNotEquals(left, text(row, R.id.seek_cargo_time));

		post(other, "{\"offer_type\":3,\"cargo_type\":0,\"price\":3000,\"from_no\":320100,\"to_no\":110100,\"avaliable_hours\":1,\"truck_length\":\"9.6米\",\"truck_type\":\"厢式\"", 0);
		// The title's right text reloads the list; the new 南京市 offer is expected on top.
		lv.getRootView().findViewById(R.id.title_right_text).performClick();
		waitUntil(() -> text(lv.getChildAt(0), R.id.seek_cargo_from_name).equals("南京市"));
		// cargo_type 0 reads as 整车 with truck length and type, priced per truck (/车) instead of
		// per ton.
		assertEquals("整车 9.6米  厢式 ￥3000/车", text(lv.getChildAt(0), R.id.seek_cargo_truck_len_type) + " " + text(lv.getChildAt(0), R.id.seek_cargo_special_price));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player the app creates is recorded so they can be counted.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// The shadow player needs a duration for this file path before it can play; 3000 ms
		// matches the 3-second clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.voiceFileName(voice)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Row 1 is the first offer, the one with the clip, now below the newer one.
		View play = lv.getChildAt(1).findViewById(R.id.seek_cargo_voice_message);
		play.performClick();
		play.performClick(); // again while it downloads
		waitUntil(() -> !players.isEmpty());
		settle();
		// Two taps while the clip downloads must still give a single player, and that player must
		// be playing.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void shareEarnsMibiAndPushedOfferComesFirst() throws Exception {
		String other = driver(newPhone(), "#110100#310100", 3), me = driver(newPhone(), "#110100#310100", 3);
		int id = post(other, HEAVY, 20);
		signIn(me);
		ListView lv = listed(start(SellListActivity.class, null));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// With the WeChat package installed the share goes to WeChat; sent is cleared so the wait
		// below sees only this share's request.
		shadowOf(lv.getContext().getPackageManager()).installPackage(wx);
		WXAPIFactory.sent = null;
		lv.getChildAt(0).findViewById(R.id.seek_cargo_share_btn).performClick();
		waitUntil(() -> WXAPIFactory.sent != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent;
		// The transaction ties WeChat's answer back to this offer, and the scene is the timeline.
		assertEquals("bargainshare:" + id, req.transaction);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// WeChat reports the share sent
		start(WXEntryActivity.class, new Intent().putExtra("errCode", 0).putExtra("transaction", req.transaction));
		// errCode 0 reports the share as sent, so the app claims the 10-mibi reward and the test
		// expects a balance of 110.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分享成功，获得10蜜币", ShadowToast.getTextOfLatestToast());
		assertEquals(110, JSON.parseObject(AppServer.send("GET", "/profile", me, null)).getIntValue("mibi_count"));

		// the pushed offer goes first, ahead of a newer one
		post(other, "{\"offer_type\":3,\"cargo_type\":0,\"price\":2800,\"from_no\":310100,\"to_no\":320100,\"avaliable_hours\":2", 0);
		post(other, HEAVY, 0);
		// Index 1 on the server is the 2800 offer, older than the HEAVY posted after it; pushing
		// it with the ss prefix must open the list with that offer in row 0.
		JSONObject offer = JSON.parseObject(AppServer.send("GET", "/specialoffer", me, null)).getJSONArray("items").getJSONObject(1);
		ListView shown = listed(start(SellListActivity.class, pushed("ss" + offer)));
		assertEquals("上海市 → 南京市", text(shown.getChildAt(0), R.id.seek_cargo_from_name) + text(shown.getChildAt(0), R.id.seek_cargo_to_name));
	}
}
