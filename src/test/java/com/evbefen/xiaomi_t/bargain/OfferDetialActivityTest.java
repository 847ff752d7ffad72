/*
 * Checks the offer detail screen against the test server. A second driver's offer, with two
 * certificate images, a rating and a voice note, is opened from the sell list. The test then
 * verifies the offer's fields, rating comment, countdown, image pager, the call report to the
 * server and a complaint. rated builds the rating through the whole order flow, so the comment is
 * shown for the offer's poster.
 */
package com.evbefen.xiaomi_t.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.dialog.DialogComplain;
import com.evbefen.xiaomi.dialog.ImagePagerDialog;
import com.evbefen.xiaomi_t.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OfferDetialActivityTest extends OfferTest {

	/** A shipper's order the poster carried, rated with this comment. */
	static void rated(String poster, String comment) throws Exception {
		String shipper = AppServer.login(newPhone());
		// The shipper's certificate supplies the org and name the comment row shows ahead of the
		// comment, 顺达物流 李经理.
		AppServer.send("POST", "/auth/newcert", shipper, "{\"user_name\":\"李经理\",\"org_name\":\"顺达物流\",\"user_type\":1}");
		int order = JSON.parseObject(AppServer.send("POST", "/order/truckorders", shipper, "{\"from_no\":110100,\"to_no\":310100}")).getIntValue("order_id");
		AppServer.send("POST", "/order/truckorders/" + order + "/bids", poster, "{\"offer_id\":0}");
		int bid = JSON.parseObject(AppServer.send("GET", "/order/truckorders/" + order + "/bids", shipper, null)).getJSONArray("items").getJSONObject(0).getIntValue("bid_id");
		AppServer.send("POST", "/order/bids/" + bid + "/deal", shipper, "{}");
		// The deal gives the poster a task. It is moved to status 1, then 2, and then the shipper
		// rates it 5 with the comment.
		int task = JSON.parseObject(AppServer.send("GET", "/social/tasks", poster, null)).getJSONArray("items").getJSONObject(0).getIntValue("task_id");
		AppServer.send("POST", "/social/tasks/" + task + "/status", poster, "{\"status\":1}");
		AppServer.send("POST", "/social/tasks/" + task + "/status", poster, "{\"status\":2}");
		AppServer.send("POST", "/social/tasks/rating?task_id=" + task, shipper, "{\"rating\":5,\"rating_msg\":\"" + comment + "\"}");
	}

	@Test
	public void detailCallAndComplain() throws Exception {
		long phone = newPhone();
		String other = driver(phone, "#110100#310100", 3);
		upload(other, "/auth/uploadcertimg1", "pic", AMR);
		upload(other, "/auth/uploadcertimg2", "pic", AMR);
		rated(other, "准时守信");
		String voice = upload(other, "/sound/uploadvoice", "sound", AMR);
		// avaliable_hours 5 sets the countdown. A few seconds pass before the detail opens, so it
		// reads 04时5x分.
		int id = post(other, "{\"offer_type\":2,\"cargo_type\":2,\"cargo_amount\":30,\"price\":120,\"from_no\":110100,\"to_no\":310100,\"avaliable_hours\":5,\"msg\":\"泡货求车\",\"voice_name\":\"" + voice + "\",\"voice_duration\":4", 0);
		String me = driver(newPhone(), "#110100#310100", 3);
		signIn(me);
		SellListActivity list = start(SellListActivity.class, null);
		listed(list).getChildAt(0).findViewById(R.id.seek_cargo_bid_btn).performClick();
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		OfferDetialActivity a = start(OfferDetialActivity.class, shadowOf(list).getNextStartedActivity());
		View v = a.getWindow().getDecorView();
		// The expected text joins the fields in order. The amount 30 shows as 30.0方, the price 120
		// as ￥120/方, and the 4-second voice note as 4s.
		assertEquals("北京市上海市泡货30.0方 ￥120/方王师傅泡货求车4s", text(v, R.id.seek_cargo_detail_from_name) + text(v, R.id.seek_cargo_detail_to_name)
				+ text(v, R.id.seek_cargo_detail_type) + text(v, R.id.seek_cargo_detail_price) + text(v, R.id.seek_cargo_detail_offer_name)
				+ text(v, R.id.seek_cargo_detail_msg) + text(v.findViewById(R.id.seek_cargo_detail_play_voice), R.id.voice_duration));
		ListView comments = (ListView) v.findViewById(R.id.seek_cargo_detail_listView);
		assertEquals("顺达物流 李经理准时守信", text(comments.getChildAt(0), R.id.text_view1) + text(comments.getChildAt(0), R.id.text_view2));
		String left = text(v, R.id.seek_cargo_detail_time);
		assertTrue(left, left.matches("04时5\\d分\\d\\d秒"));
		// A real second passes and the looper idles one more, so the countdown must have ticked by
		// then.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNotEquals(left, text(v, R.id.seek_cargo_detail_time));

		v.findViewById(R.id.seek_cargo_detail_image_view2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> fs = a.getSupportFragmentManager().getFragments();
		// The newest fragment is the ImagePagerDialog, and its first child is the pager over both
		// certificate images.
		assertEquals(2, ((ViewPager) ((ViewGroup) ((ImagePagerDialog) fs.get(fs.size() - 1)).getView()).getChildAt(0)).getAdapter().getCount());

		// the phone comes encrypted; after the call the app tells the server
		v.findViewById(R.id.seek_cargo_detail_phone_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:" + phone, dial.getAction() + " " + dial.getData());
		// started.get(1) is the detail screen, the second screen this test started. Pausing and
		// resuming it stands for the return from the dialer, which is when the call report goes
		// out.
		started.get(1).pause().resume();
		JSONObject bid = null;
		// The server's kept bid record for this offer is found by offer_id; if several match, the
		// last one wins.
		for (JSONObject b : held("offerBids"))
			if (b.getIntValue("offer_id") == id)
				bid = b;
		final JSONObject called = bid;
		// The report is sent asynchronously, so the held record is polled.
		waitUntil(() -> called.getIntValue("called") == 1);
		assertEquals(1, called.getIntValue("called"));

		v.findViewById(R.id.seek_cargo_detail_complaint).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		fs = a.getSupportFragmentManager().getFragments();
		View dlg = ((DialogComplain) fs.get(fs.size() - 1)).getView();
		assertTrue(tap(dlg, "价格离谱"));
		dlg.findViewById(R.id.btn_ok_dialog).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您的投诉我们已经收到，小秘平台定会严肃处理", ShadowToast.getTextOfLatestToast());
		List<JSONObject> cs = held("complaints");
		JSONObject c = cs.get(cs.size() - 1);
		int poster = JSON.parseObject(AppServer.send("GET", "/profile", other, null)).getIntValue("user_id");
		// The complaint stores the chosen reason text and the poster's user id, read here from the
		// poster's own profile.
		assertEquals("价格离谱 " + poster, c.getString("reasion_type") + " " + c.get("bad_user_id"));
	}
}
