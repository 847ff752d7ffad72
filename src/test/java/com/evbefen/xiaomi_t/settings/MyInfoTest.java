/*
 * Covers My info: the profile fields it shows, the certificate viewer, editing run cities and the
 * in-city switch, the title menu's contact and logout entries, and ID card verification. Each test
 * creates a driver on the test server and reaches MyInfoActivity through myInfo, which signs in,
 * goes home, opens the Mine tab and then My info, in that order. Changes made on screen are
 * checked against the server with profile, which reads /profile with the same token. cert uploads
 * certificate images straight over HTTP, so the viewer has pages to show.
 */
package com.evbefen.xiaomi_t.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.view.SlidButton;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** My info (from the Mine tab) and the ID card verification it opens. */
public class MyInfoTest extends JobTest {

	@Test
	public void myInfoShowsTheProfileAndSavesCitiesAndInCity() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		// One job rated 5 stars gives the star row its full width.
		ratedJob(token, 5);
		// Certificates 1 and 2 are uploaded, so the viewer's pager holds two pages.
		cert(token, 1);
		cert(token, 2);
		MyInfoActivity m = myInfo(token);
		assertEquals("王师傅", text(m, R.id.contact_man));
		assertEquals("王师傅车队", text(m, R.id.company_name));
		assertEquals("100", text(m, R.id.mibi_count));
		assertEquals("厢式", text(m, R.id.truck_type));
		assertEquals("9.6米", text(m, R.id.truck_length));
		assertEquals("尚未验证，马上验证？", text(m, R.id.idcard_status));
		assertEquals("上海市 江苏省 南京市", text(m, R.id.run_cities).trim());
		// five stars: the yellow row is wider than five stars (with their gaps)
		int star = BitmapFactory.decodeResource(m.getResources(), R.drawable.rating_star).getWidth();
		assertTrue(m.findViewById(R.id.top_stars).getLayoutParams().width > 5 * star);

		m.findViewById(R.id.show_cert).performClick();
		settle();
		// find walks the dialog's view tree and returns the first ViewPager it meets.
		ViewPager pager = find(dialog(), ViewPager.class);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		settle();

		m.findViewById(R.id.cell_cities).performClick();
		settle();
		// The third city slot opens the picker. Choosing 浙江省, then 杭州市, then confirming appends
		// #330100 to biz_scope on the server.
		dialog().findViewById(R.id.cell_city3).performClick();
		settle();
		click(dialog(), "浙江省");
		click(dialog(), "杭州市");
		click(dialog(), "确定");
		assertEquals("#310100#320100#330100", profile(token).getString("biz_scope"));
		assertEquals("上海市 江苏省 南京市 浙江省 杭州市", text(m, R.id.run_cities).trim());

		SlidButton inCity = (SlidButton) m.findViewById(R.id.listen_bid_setting_switch);
		// The switch starts checked; one click saves false to the server.
		assertTrue(inCity.isChecked());
		inCity.performClick();
		settle();
		assertFalse(profile(token).getBooleanValue("biz_scope_incity"));
	}

	@Test
	public void citiesAndInCityRulesRefuse() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		MyInfoActivity m = myInfo(token);
		SlidButton inCity = (SlidButton) m.findViewById(R.id.listen_bid_setting_switch);
		inCity.performClick(); // off: two cities are enough
		settle();
		// With in-city off, dropping to a single city is refused and the server keeps both cities.
		removeSecondCity(m);
		assertEquals("请至少选择2个常跑城市", toast());
		assertEquals("#310100#320100", profile(token).getString("biz_scope"));

		inCity.performClick(); // on: one city is enough
		settle();
		// With in-city on, a single city is accepted and saved.
		removeSecondCity(m);
		assertEquals("#310100", profile(token).getString("biz_scope"));
		// Turning in-city off while only one city is left is refused: the switch stays checked and
		// the server keeps true.
		inCity.performClick();
		settle();
		assertEquals("至少选择2个常跑城市才能关闭市内配送，否则将收不到任何订单", toast());
		assertTrue(inCity.isChecked());
		assertTrue(profile(token).getBooleanValue("biz_scope_incity"));
	}

	static void removeSecondCity(MyInfoActivity m) throws Exception {
		// Opens the city editor, deletes the second slot and confirms; callers then check the
		// toast or the server profile.
		m.findViewById(R.id.cell_cities).performClick();
		settle();
		dialog().findViewById(R.id.cell_city2).findViewById(R.id.del_city).performClick();
		click(dialog(), "确定");
	}

	@Test
	public void titleMenuTellsHowToChangeAndLogsOut() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		MyInfoActivity m = myInfo(token);
		// The title's right button opens a menu dialog whose entries are picked by their text.
		m.findViewById(R.id.title_right).performClick();
		settle();
		click(dialog(), "变更注册信息");
		assertNotNull(find(dialog(), "您已通过认证，若需变更 请联系 400-555-0100"));
		click(dialog(), "拨打电话");
		Intent call = shadowOf(m).getNextStartedActivity();
		// ACTION_CALL dials the number from the message directly, without showing the dialer
		// first.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());

		m.findViewById(R.id.title_right).performClick();
		settle();
		click(dialog(), "退出账号");
		assertNotNull(find(dialog(), "确定要退出物流小秘吗？"));
		click(dialog(), "确定");
		// Logout clears the local session, opens the verification screen and finishes My info.
		assertNull(CoreData.sharedInstance().getSession());
		assertEquals(VerifyMobileActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
		// The old token must also fail on the server. The empty catch accepts any exception from
		// profile as that refusal, and reaching fail means the token still works.
		try {
			profile(token);
			fail("the session still holds on the server");
		} catch (Exception e) {
		}
	}

	@Test
	public void idCardVerificationChecksTheNumberAndCostsFortyMibi() throws Exception {
		String token = driver(newPhone(), "#310100#320100", 3);
		MyInfoActivity m = myInfo(token);
		m.findViewById(R.id.fragment_idcardVerifty).performClick();
		IdentificationVerifyActivity v = next(m, IdentificationVerifyActivity.class);
		assertEquals("王师傅", text(v, R.id.identify_name));
		assertFalse(v.findViewById(R.id.identify_name).isEnabled());
		TextView no = (TextView) v.findViewById(R.id.identify_numb);
		View ok = v.findViewById(R.id.identify_ok);
		// An empty number is refused with a toast before any dialog appears; then a 16-character
		// number is refused as invalid.
		ok.performClick();
		assertEquals("身份证号码为空", toast());
		no.setText("1101051949123100");
		ok.performClick();
		assertEquals("身份证号码不合法", toast());

		no.setText("11010519491231002X");
		ok.performClick();
		settle();
		// The confirmation dialog names the person, the number and the 40 mibi cost before
		// anything is charged.
		assertNotNull(find(dialog(), "您要验证的信息如下\n姓名: 王师傅\n身份证号: 11010519491231002X\n本次验证需要花费40蜜币"));
		click(dialog(), "我要验证");
		assertNotNull(find(dialog(), "验证通过，王师傅的身份证号码有效"));
		click(dialog(), "确定");
		assertTrue(v.isFinishing());
		// After verification, My info shows the number in place of the prompt, and both the screen
		// and CoreData hold 60, which is 100 minus 40.
		assertEquals("11010519491231002X", text(m, R.id.idcard_status));
		assertEquals("60", text(m, R.id.mibi_count));
		assertEquals(60, CoreData.sharedInstance().getProfileData().getMibi_count());
	}

	static MyInfoActivity myInfo(String token) throws Exception {
		// The session is set before home() builds IndexActivity, so the Mine tab opens signed in.
		signIn(token);
		IndexActivity a = home();
		a.findViewById(R.id.mine_view).performClick();
		a.findViewById(R.id.mine_info_layout).performClick();
		return next(a, MyInfoActivity.class);
	}

	static JSONObject profile(String token) throws Exception {
		return JSON.parseObject(AppServer.send("GET", "/profile", token, null));
	}

	/** A certificate photo as registration uploads it. */
	static void cert(String token, int n) throws Exception {
		// n picks the upload endpoint, 1 or 2. The body is a hand-built multipart form with one
		// part named pic and boundary b.
		HttpURLConnection c = (HttpURLConnection) new URL(AppServer.start() + "/auth/uploadcertimg" + n).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		OutputStream out = c.getOutputStream();
		out.write("--b\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"c.jpg\"\r\n\r\nJPEG\r\n--b--\r\n".getBytes("UTF-8"));
		// getResponseCode sends the request and waits for the reply; anything but 200 fails the
		// test before any screen opens.
		assertEquals(200, c.getResponseCode());
	}
}
