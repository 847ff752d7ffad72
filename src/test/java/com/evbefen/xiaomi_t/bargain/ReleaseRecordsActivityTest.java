/*
 * Checks the driver's own offer records screen: how rows show open and ended offers and the
 * rewards paid out, the live countdown, paging with a load-more footer, reloads on a refresh
 * broadcast, and the screens that push messages open. Offers are put on the server with post
 * before the screens start, so the first load finds them. The started list from OfferTest is in
 * start order, so in the first test entry 1 is the records screen.
 */
package com.evbefen.xiaomi_t.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.protocol.ReleaseRecords;
import com.evbefen.xiaomi_t.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ReleaseRecordsActivityTest extends OfferTest {

	@Test
	public void recordsShowStatusRewardsAndOpenDetail() throws Exception {
		String me = driver(newPhone(), "#110100#310100", 3);
		// A 20-mibi reward; one share by another driver claims 10 of it, which the row reports as
		// 累计奖赏出10蜜币(已被1人领取).
		int rewarded = post(me, HEAVY, 20);
		AppServer.send("GET", "/specialoffer/" + rewarded + "/share?shared=1", driver(newPhone(), "#110100#310100", 3), null);
		post(me, HEAVY.replace("\"avaliable_hours\":3", "\"avaliable_hours\":0"), 0); // ended at once
		signIn(me);
		SellListActivity sell = start(SellListActivity.class, null);
		sell.findViewById(R.id.release_cargo_records_btn).performClick();
		ListView lv = listed(start(ReleaseRecordsActivity.class, shadowOf(sell).getNextStartedActivity()));
		View ended = lv.getChildAt(0), open = lv.getChildAt(1);
		// Row 0 is the offer posted second, already ended: no status, the out-of-date icon, and
		// its end time instead of a countdown.
		assertEquals(View.GONE, ended.findViewById(R.id.deal_status).getVisibility());
		assertEquals(R.drawable.icon_out_date, shadowOf(((ImageView) ended.findViewById(R.id.seek_cargo_bid_btn)).getDrawable()).getCreatedFromResId());
		assertTrue(text(ended, R.id.seek_cargo_time).startsWith("今天 ")); // its end time, no countdown
		assertEquals("待成交 累计奖赏出10蜜币(已被1人领取) 12.5吨 ￥300/吨", text(open, R.id.deal_status) + " " + text(open, R.id.share_text)
				+ text(open, R.id.seek_cargo_share_count) + " " + text(open, R.id.seek_cargo_truck_len_type) + " " + text(open, R.id.seek_cargo_special_price));
		String left = text(open, R.id.seek_cargo_time);
		// Three hours less the seconds the test has run so far, hence 02:5x:xx.
		assertTrue(left, left.matches("02:5\\d:\\d\\d"));
		// The real sleep moves the wall clock past a second and the looper idle runs the timer
		// work due in that second, so the shown time must have changed.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNotEquals(left, text(open, R.id.seek_cargo_time));

		// a row opens its detail as the owner's: no call or complaint
		lv.performItemClick(open, 1, 0);
		// The item click starts the detail from the records screen (entry 1); the test then starts
		// that screen itself from the intent.
		waitUntil(() -> shadowOf(started.get(1).get()).peekNextStartedActivity() != null);
		OfferDetialActivity d = start(OfferDetialActivity.class, shadowOf(started.get(1).get()).getNextStartedActivity());
		assertEquals(View.GONE, d.findViewById(R.id.action_layout).getVisibility());
		// The records screen's release button leads to the cargo-release screen.
		lv.getRootView().findViewById(R.id.btn_release).performClick();
		assertEquals(ReleaseCargoActivity.class.getName(), shadowOf(started.get(1).get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesAndPushedOffers() throws Exception {
		String me = driver(newPhone(), "#110100#310100", 3);
		int first = post(me, HEAVY, 0);
		for (int i = 0; i < 10; i++)
			post(me, HEAVY, 0);
		signIn(me);
		ListView lv = listed(start(ReleaseRecordsActivity.class, null));
		// Eleven offers but one page of 10; the footer is not counted.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling to the end, the last child is the footer.
		lv.getChildAt(lv.getChildCount() - 1).performClick(); // 点击加载更多
		waitUntil(() -> lv.getFooterViewsCount() == 0);
		// Page 2 brings the eleventh offer and, with nothing left to load, the footer goes.
		assertEquals("11 0", lv.getCount() + " " + lv.getFooterViewsCount());
		// published elsewhere: the list starts again from page 1
		post(me, HEAVY.replace("300", "444"), 0);
		LocalBroadcastManager.getInstance(lv.getContext()).sendBroadcastSync(new Intent("com.evbefen.xiaomi.refresh_offer_list"));
		waitUntil(() -> ((ReleaseRecords.ReleaseItem) lv.getItemAtPosition(0)).getPrice() == 444);
		// After the broadcast the list holds page 1 again: 10 offers plus the footer, 11 in all,
		// with the 444 offer first.
		assertEquals("11 1", lv.getCount() + " " + lv.getFooterViewsCount());
		// The test passes only if a click on the footer position does not throw.
		lv.performItemClick(null, lv.getCount() - 1, 0); // the footer chosen by keys: it is no offer
		// a whole truck offered as another type shows no price, though its row showed one
		lv.setSelection(0);
		post(me, "{\"offer_type\":2,\"cargo_type\":0,\"price\":555,\"from_no\":110100,\"to_no\":310100,\"avaliable_hours\":3", 0);
		LocalBroadcastManager.getInstance(lv.getContext()).sendBroadcastSync(new Intent("com.evbefen.xiaomi.refresh_offer_list"));
		waitUntil(() -> ((ReleaseRecords.ReleaseItem) lv.getItemAtPosition(0)).getPrice() == 555);
		assertEquals("", text(lv.getChildAt(0), R.id.seek_cargo_special_price) + text(lv.getChildAt(0), R.id.seek_cargo_truck_len_type));

		// An offer_delete push opens the records screen for that one offer only.
		Intent it = pushed("offer_delete{\"offer_id\":" + first + ",\"title\":\"小秘\",\"message\":\"您的特价信息已被删除\"}");
		ListView one = listed(start(ReleaseRecordsActivity.class, it));
		assertEquals(1, one.getAdapter().getCount());
		it = pushed("offer_mibi{\"title\":\"小秘\",\"message\":\"您的悬赏已被领取\"}");
		// A push with no offer_id opens the full records screen, and its intent's offer_id reads
		// as 0.
		assertEquals(ReleaseRecordsActivity.class.getName() + " 0", it.getComponent().getClassName() + " " + it.getIntExtra("offer_id", 0));
	}
}
