/*
 * Registers a driver by posting the registration form and having it reviewed, gives him two rated
 * jobs, then opens the ranking from the first home banner and the Q&A from the third. Expected
 * values come from the server's own /act/monthtop/bid reply, so the screen is compared against
 * that reply and not against fixed ranks. Rows are read with MibiTest.rows.
 */
package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.view.ViewFlow;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

import java.util.List;

import org.junit.Test;

/** The monthly ranking and the Q&A page, reached through the home banners that name them. */
public class RankingTest extends JobTest {

	@Test
	public void monthlyRankingAndQAFromTheHomeBanners() throws Exception {
		long phone = newPhone();
		String token = AppServer.login(phone);
		// A distinct name and company let the test find this driver's row in a ranking shared with
		// other tests' drivers.
		AppServer.send("POST", "/auth/newcert", token, "{\"user_name\":\"排行李师傅\",\"org_name\":\"李记物流\",\"user_type\":3,"
				+ "\"truck_type\":\"厢式\",\"truck_length\":\"9.6米\",\"biz_scope\":\"#310100#320100\",\"biz_scope_incity\":true}");
		AppServer.review(phone, 3);
		// Two jobs, rated 5 and 4, give two bids and two praised jobs.
		ratedJob(token, 5);
		ratedJob(token, 4);
		signIn(token);
		IndexActivity a = home();
		ViewFlow banners = find(a.getWindow().getDecorView(), ViewFlow.class);
		banners.getChildAt(0).findViewById(R.id.image).performClick(); // the first banner names the ranking
		RangkingActivity r = next(a, RangkingActivity.class);

		JSONObject mine = JSON.parseObject(AppServer.send("GET", "/act/monthtop/bid", token, null));
		assertEquals(2, mine.getIntValue("my_bid_count"));
		// my_order is a 1-based place, so the driver's row index plus one must equal it.
		int rank = mine.getIntValue("my_order");
		assertEquals("我已抢单2，我的排名" + rank, text(r, R.id.tip_text));
		ListView bids = (ListView) r.findViewById(R.id.list_view_1);
		List<String> names = MibiTest.rows(bids, R.id.siji_name);
		assertEquals(mine.getJSONArray("list").size(), names.size());
		int row = names.indexOf("排行李师傅");
		assertEquals(rank, row + 1);
		assertEquals(String.valueOf(rank), MibiTest.rows(bids, R.id.rank_number).get(row));
		assertEquals("李记物流", MibiTest.rows(bids, R.id.truck_number).get(row));
		assertEquals("2单", MibiTest.rows(bids, R.id.order_count).get(row));

		r.findViewById(R.id.segment_right).performClick();
		ListView praise = (ListView) r.findViewById(R.id.list_view_2);
		assertEquals(View.VISIBLE, praise.getVisibility());
		// The right segment swaps the lists: praise becomes visible and bids becomes invisible,
		// not gone.
		assertEquals(View.INVISIBLE, bids.getVisibility());
		row = MibiTest.rows(praise, R.id.siji_name).indexOf("排行李师傅");
		assertEquals("2单", MibiTest.rows(praise, R.id.order_count).get(row)); // two jobs praised (4 stars or more)

		// The banners stay in the activity that was left open, so the Q&A is opened from the same
		// home screen.
		banners.getChildAt(2).findViewById(R.id.image).performClick(); // the third names the Q&A
		QAActivity qa = next(a, QAActivity.class);
		qa.findViewById(R.id.btn_kefu).performClick();
		assertEquals("tel:4006315151", shadowOf(qa).getNextStartedActivity().getDataString());
	}
}
