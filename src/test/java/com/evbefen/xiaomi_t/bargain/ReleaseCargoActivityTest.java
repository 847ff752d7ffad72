/*
 * Drives the cargo-release screen the way a signed-in driver would: cells are filled through their
 * pickers, fields are typed, the voice button is held, then submit is tapped and each dialog is
 * answered in turn. Results are checked on the server through AppServer (the offer's fields, the
 * stored clip, the mibi balance) and on the offer list left open behind the screen. The field a
 * holds the screen under test and must be set before pick, type, submit, answer or top is called.
 */
package com.evbefen.xiaomi_t.bargain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReleaseCargoActivityTest extends OfferTest {

	ReleaseCargoActivity a;

	/**
	 * Tapping the cell opens the picker, and each item is one level of it (province, then city).
	 * The main looper is idled before each tap so the level just chosen has put up the next one.
	 * tap returns false when no visible text matches, which fails the assert with the item as its
	 * message.
	 */
	void pick(int cell, int picker, String... items) {
		a.findViewById(cell).performClick();
		for (String item : items) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(item, tap(a.findViewById(picker), item));
		}
	}

	void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	String submit() {
		// Reset first so that a null result means this tap raised no toast, which is how a submit
		// that passes every check shows up.
		ShadowToast.reset();
		a.findViewById(R.id.btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top: its text, then it is answered. */
	String answer(boolean ok) throws Exception {
		waitUntil(() -> top() instanceof DialogCommon);
		View d = top().getView();
		// A dialog whose cancel button is hidden is reported with " (OK only)", so the expected
		// strings also check which buttons were offered.
		String s = text(d, R.id.content_view) + (d.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE ? "" : " (OK only)");
		d.findViewById(ok ? R.id.btn_ok : R.id.btn_cancel).performClick();
		// Runs what the click posted, so the next dialog, or the screen finishing, is in place
		// when the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	Fragment top() {
		// The newest fragment in the manager's list is taken as the one on top.
		List<Fragment> l = a.getSupportFragmentManager().getFragments();
		return l.get(l.size() - 1);
	}

	@Test
	public void publishWithVoiceAndReward() throws Exception {
		String me = driver(newPhone(), "#110100#310100", 3);
		signIn(me);
		SellListActivity list = start(SellListActivity.class, null);
		list.findViewById(R.id.release_cargo_btn).performClick();
		a = start(ReleaseCargoActivity.class, shadowOf(list).getNextStartedActivity());
		pick(R.id.cell_start, R.id.region_start, "江苏省", "南京市");
		pick(R.id.cell_end, R.id.region_end, "上海市");
		pick(R.id.cell_type, R.id.param_type, "重货");
		type(R.id.release_cargo_count_edit, "12.5");
		type(R.id.release_cargo_count_money, "350");
		// One step up on each picker; the asserts below expect 3 hours and a 20-mibi reward from
		// these taps.
		a.findViewById(R.id.release_cargo_numberPicker_time).findViewById(R.id.count_up).performClick();
		a.findViewById(R.id.release_cargo_numberPicker_count).findViewById(R.id.count_up).performClick();
		View rec = a.findViewById(R.id.record_action_down);
		// Down, three seconds of looper time, then up: the held time becomes the offer's
		// voice_duration of 3. The clip file is written while the button is held, so the upload
		// carries those header bytes, which are read back from /soundrecord below.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		new FileOutputStream(FileUtil.voiceFileName("voice")).write("#!AMR\n".getBytes()); // the microphone
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		rec.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

		assertNull(submit());
		assertEquals("发布这条信息需要预付悬赏20蜜币，确定发布吗？", answer(true));
		assertEquals("发布成功，信息将在3小时内有效 (OK only)", answer(true));
		assertTrue(a.isFinishing());
		JSONObject o = JSON.parseObject(AppServer.send("GET", "/specialoffer/my", me, null)).getJSONArray("items").getJSONObject(0);
		// The picked 南京市 is stored as 320100 and 上海市 as 310100, and 重货 becomes cargo_type 1.
		assertEquals("320100 310100 1 2 12.5 350 3 20 3", o.get("from_no") + " " + o.get("to_no") + " " + o.get("cargo_type") + " " + o.get("offer_type") + " "
				+ o.get("cargo_amount") + " " + o.get("price") + " " + o.get("avaliable_hours") + " " + o.get("total_mibi_count") + " " + o.get("voice_duration"));
		assertEquals("#!AMR\n", new String(AppServer.send("GET", "/soundrecord/" + o.getString("voice_name"), null, null)));
		// The balance the test expects once the 20-mibi reward has been prepaid.
		assertEquals(80, JSON.parseObject(AppServer.send("GET", "/profile", me, null)).getIntValue("mibi_count"));
		// the offer list heard of it and shows it first
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		// The list screen learns of the new offer without a manual refresh; matching on the 350
		// price makes sure row 0 is this offer and not an older one.
		waitUntil(() -> lv.getChildCount() > 0 && text(lv.getChildAt(0), R.id.seek_cargo_special_price).equals("￥350/吨"));
		assertEquals("南京市", text(lv.getChildAt(0), R.id.seek_cargo_from_name));
	}

	@Test
	public void checksRefuseBadInput() throws Exception {
		String me = driver(newPhone(), "#110100#310100", 3);
		signIn(me);
		a = start(ReleaseCargoActivity.class, null);
		// Each submit reports only the first failing check, so fixing one field at a time walks
		// the checks in order: start, end, count given, count above 0, count at most 100, price,
		// hours, reward.
		assertEquals("请输入起始地", submit());
		pick(R.id.cell_start, R.id.region_start, "北京市");
		assertEquals("请输入目的地", submit());
		pick(R.id.cell_end, R.id.region_end, "上海市");
		pick(R.id.cell_type, R.id.param_type, "泡货");
		assertEquals("请输入货物数量", submit());
		type(R.id.release_cargo_count_edit, "0");
		assertEquals("请填写货物数量", submit());
		type(R.id.release_cargo_count_edit, "100.5");
		assertEquals("货物数量不能大于100", submit());
		type(R.id.release_cargo_count_edit, "100");
		assertEquals("请输入价格", submit());
		type(R.id.release_cargo_count_money, "9");
		assertEquals("价格要在10~50000之间哦~", submit());
		type(R.id.release_cargo_count_money, "50000");
		type(R.id.count_edit, "25"); // the hours picker's own field
		assertEquals("信息有效期需在1~24小时之间哦~", submit());
		type(R.id.count_edit, "24");
		View reward = a.findViewById(R.id.release_cargo_numberPicker_count); // steps of 10 stop at 0
		((EditText) reward.findViewById(R.id.count_edit)).setText("5");
		// A worked case of the clamp: from 5, one step of 10 down gives 0, not -5.
		reward.findViewById(R.id.count_down).performClick();
		assertEquals("0", ((EditText) reward.findViewById(R.id.count_edit)).getText().toString());
		((EditText) a.findViewById(R.id.release_cargo_numberPicker_count).findViewById(R.id.count_edit)).setText("110");
		assertEquals("悬赏蜜币要在0~100之间哦~", submit());
		// No submit passed its checks, so once pending work settles the server holds no offer for
		// this driver.
		settle();
		assertEquals(0, JSON.parseObject(AppServer.send("GET", "/specialoffer/my", me, null)).getIntValue("total"));
	}

	@Test
	public void withoutProfileAsksToLogIn() throws Exception {
		// With no session, submit asks the login question, and answering no closes the screen.
		CoreData.sharedInstance().clearSession();
		a = start(ReleaseCargoActivity.class, null);
		pick(R.id.cell_start, R.id.region_start, "北京市");
		pick(R.id.cell_end, R.id.region_end, "上海市");
		type(R.id.release_cargo_count_money, "3000");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("使用此功能需要登录小秘，您要登录吗？", answer(false));
		assertTrue(a.isFinishing());
	}
}
