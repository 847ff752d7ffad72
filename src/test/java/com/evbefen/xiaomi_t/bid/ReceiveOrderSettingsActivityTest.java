/*
 * Tests the listening-settings screen against the test server. Each test makes a driver with the
 * shared order helpers, signs in, and reaches the screen by tapping the home banner whose link
 * names it. It then works the two switches, the five city cells and the submit button. The
 * switches save the profile by themselves, so the tests poll the server before asserting. Submit
 * saves the cities as one '#'-joined biz_scope string. A refusal shows as a toast, with the screen
 * left open or the server's scope unchanged.
 */
package com.evbefen.xiaomi_t.bid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.view.SlidButton;
import com.evbefen.xiaomi.view.ViewFlow;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.HomeActivity;
import com.evbefen.xiaomi_t.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Listening settings (听单设置), reached through the home banner that names them. */
public class ReceiveOrderSettingsActivityTest extends OrdersTest {

	/** The home screen's banner whose link names the settings, tapped. */
	static Activity settings() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ViewFlow flow = (ViewFlow) home.findViewById(R.id.view_flow);
		// The banner adapter is set asynchronously, so this waits for it; without the wait
		// getAdapter returns null and the loop below fails on it.
		waitUntil(() -> flow.getAdapter() != null);
		Adapter ad = flow.getAdapter();
		// Only the first five banner items are checked, so the adapter must hold at least five.
		// Each item whose link equals the settings activity's class name gets its image tapped,
		// and the started intent is then built into the settings screen.
		for (int i = 0; i < 5; i++)
			if (((SysViews.SysViewsItem) ad.getItem(i)).getContent_link().equals(ReceiveOrderSettingsActivity.class.getName()))
				ad.getView(i, null, flow).findViewById(R.id.image).performClick();
		return Robolectric.buildActivity(ReceiveOrderSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Maps a 1-based slot number to one of the five city cells, so cell(a, 1) is R.id.cell_city1;
	 * any n outside 1..5 throws ArrayIndexOutOfBoundsException.
	 */
	static View cell(Activity a, int n) {
		return a.findViewById(new int[] { R.id.cell_city1, R.id.cell_city2, R.id.cell_city3, R.id.cell_city4, R.id.cell_city5 }[n - 1]);
	}

	/**
	 * The server's view of the profile, which is how these tests see what the screen saved.
	 */
	static JSONObject profile(String token) throws Exception {
		return JSON.parseObject(AppServer.send("GET", "/profile", token, null));
	}

	@Test
	public void switchesAndCitiesAreSaved() throws Exception {
		// This driver's cities are "#from#310100#120100": the test's city, Shanghai and Tianjin,
		// with the fourth slot left empty.
		String me = driver();
		signIn(me);
		final Activity a = settings();
		SlidButton incity = (SlidButton) a.findViewById(R.id.peisong_switch), cargo = (SlidButton) a.findViewById(R.id.listen_cargo_switch);
		assertTrue(incity.isChecked());
		assertFalse(cargo.isChecked());
		// city is "id name", so substring(7) skips the six-digit id and its space; the first
		// cell's text ends with a space and that name.
		assertTrue(text(cell(a, 1), R.id.city_text).endsWith(" " + city.substring(7)));
		assertEquals("上海市", text(cell(a, 2), R.id.city_text));
		assertEquals("天津市", text(cell(a, 3), R.id.city_text));
		assertEquals("请选择城市", text(cell(a, 4), R.id.city_text));

		// The bulk-cargo switch saves with no submit, so the poll waits until the server shows it
		// set.
		cargo.performClick();
		waitUntil(() -> profile(me).getBooleanValue("biz_scope_bulkcargo"));
		assertTrue(profile(me).getBooleanValue("biz_scope_bulkcargo"));

		// Deleting Tianjin empties the third cell. The fourth cell is then filled through the
		// region picker, with settle letting each level load before its tap.
		cell(a, 3).findViewById(R.id.del_city).performClick();
		assertEquals("请选择城市", text(cell(a, 3), R.id.city_text));
		cell(a, 4).performClick();
		settle();
		click(a.findViewById(R.id.region_view4), "辽宁省");
		settle();
		click(a.findViewById(R.id.region_view4), "沈阳市");
		assertEquals("辽宁省 沈阳市", text(cell(a, 4), R.id.city_text));
		// Submit saves the cities in cell order and drops the emptied slot, giving
		// #from#310100#210100; it also finishes the screen with a success toast.
		a.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("#" + from + "#310100#210100", profile(me).getString("biz_scope"));
	}

	@Test
	public void oneCityKeepsInCityOnAndNoneIsRefused() throws Exception {
		// With a single city, turning in-city delivery off is refused: the switch stays on and the
		// toast says two cities are needed.
		String me = driver(newPhone(), "#" + from, 3);
		signIn(me);
		final Activity a = settings();
		SlidButton incity = (SlidButton) a.findViewById(R.id.peisong_switch), cargo = (SlidButton) a.findViewById(R.id.listen_cargo_switch);
		incity.performClick();
		assertTrue(incity.isChecked());
		assertEquals("至少选择2个常跑城市才能关闭市内配送，否则将收不到任何订单", ShadowToast.getTextOfLatestToast());
		cargo.performClick();
		waitUntil(() -> profile(me).getBooleanValue("biz_scope_bulkcargo"));
		assertTrue(profile(me).getBooleanValue("biz_scope_incity"));
		assertTrue(profile(me).getBooleanValue("biz_scope_bulkcargo"));
		// With the only city removed, submit is refused and the screen stays open.
		cell(a, 1).findViewById(R.id.del_city).performClick();
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("至少选择一个常跑城市", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void withoutInCityTwoCitiesAreNeeded() throws Exception {
		// With two cities, in-city delivery may be switched off, and the server records that
		// first. Submit then needs two cities, so after one is deleted the server's scope still
		// holds both.
		String me = driver(newPhone(), "#" + from + "#310100", 3);
		signIn(me);
		final Activity a = settings();
		a.findViewById(R.id.peisong_switch).performClick();
		waitUntil(() -> !profile(me).getBooleanValue("biz_scope_incity"));
		settle();
		cell(a, 2).findViewById(R.id.del_city).performClick();
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("请至少选择2个长跑城市", ShadowToast.getTextOfLatestToast());
		assertEquals("#" + from + "#310100", profile(me).getString("biz_scope"));
	}

	@Test
	public void opensWithoutLogin() throws Exception {
		// With no session the screen still opens, with in-city off and no city in the first slot.
		CoreData.sharedInstance().clearSession();
		Activity a = settings();
		assertFalse(((SlidButton) a.findViewById(R.id.peisong_switch)).isChecked());
		assertEquals("请选择城市", text(cell(a, 1), R.id.city_text));
	}
}
