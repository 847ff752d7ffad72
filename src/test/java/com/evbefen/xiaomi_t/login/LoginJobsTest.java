/*
 * Tests the driver's way into the app through the real screens. logIn types a phone number, asks
 * for an SMS or voice code, reads the code the test server issued and submits it, and returns the
 * intent of the screen that follows. start builds an activity; if that screen started a service
 * and no CoreService exists yet, it creates and starts one by hand. next waits for the next
 * started activity and takes it. The tests check which screen each review status leads to, the
 * toasts for refused input, the profile the server holds, and the session kept in CoreData.
 */
package com.evbefen.xiaomi_t.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.evbefen.http.HttpClient;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi_t.AppTest;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.SplashActivity;
import com.evbefen.xiaomi_t.service.CoreService;
import com.evbefen.xiaomi_t.settings.MyInfoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, certificate photos, review and logout, run as a driver runs them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest extends AppTest {

	@Test
	public void loginKeepsTheSessionAcrossARestart() throws Exception {
		long phone = newPhone();
		// An approved driver (status 3) goes straight to the index screen.
		driver(phone, "#110100#310100", 3);
		assertEquals(IndexActivity.class.getName(), logIn(phone, false).getComponent().getClassName());
		assertEquals(phone, CoreData.sharedInstance().getSession().getPhone());

		// After newProcess, the welcome flag is set to false and the splash screen is started. It
		// still leads to the index screen, with the same phone in the restored profile.
		newProcess();
		RuntimeEnvironment.getApplication().getSharedPreferences("welcome", 0).edit().putBoolean("flag", false).commit();
		start(SplashActivity.class, null);
		assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(phone, CoreData.sharedInstance().getProfileData().getPhone());
	}

	@Test
	public void registrationGoesOnToThePhotosAndSkipsThem() throws Exception {
		long phone = newPhone();
		// A phone number with no account goes on to registration.
		Intent it = logIn(phone, false);
		assertEquals(AuthenticationActivity.class.getName(), it.getComponent().getClassName());
		Activity a = start(AuthenticationActivity.class, it);
		type(a, R.id.name_edit, "李四");
		click(a, R.id.call_truck_v_typelen_item);
		clickItem(a.findViewById(R.id.choose_truck_typeLen_view), "厢式");
		clickItem(a.findViewById(R.id.choose_truck_typeLen_view), "4.2米");
		click(a, R.id.cell_truck_city);
		View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Two cities picked in the dialog show in the detail text, each followed by a space.
		pickCity(dlg, R.id.cell_city1, "北京市", "北京市");
		pickCity(dlg, R.id.cell_city2, "天津市", "天津市");
		click(dlg, "确定");
		assertEquals("北京市 天津市 ", ((TextView) a.findViewById(R.id.detail_text)).getText().toString());
		click(a, R.id.province_switch);
		// A malformed referrer number is refused; once the field is emptied, the form goes
		// through.
		type(a, R.id.recommend_mobile, "138-0013");
		click(a, R.id.btn_next);
		assertEquals("请输入正确的推荐号码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.recommend_mobile, "");
		click(a, R.id.btn_next);
		it = next();
		assertEquals(ReauthActivity.class.getName(), it.getComponent().getClassName());
		// Registration leads to the photos screen, and the server's profile now holds the name,
		// the truck, the cities #110100#120100 and in-city set to true.
		JSONObject p = profile();
		assertEquals("李四", p.getString("user_name"));
		assertEquals("厢式 4.2米 #110100#120100 true", p.getString("truck_type") + " " + p.getString("truck_length") + " "
				+ p.getString("biz_scope") + " " + p.getBooleanValue("biz_scope_incity"));

		a = start(ReauthActivity.class, it);
		// Skipping the photos goes on to the index screen.
		click(a, "跳过");
		assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void rejectedDriverSendsBothPhotosAndWaitsForReview() throws Exception {
		long phone = newPhone();
		// A rejected driver (status 2) is sent to the photos screen with a toast asking him to
		// resubmit.
		driver(phone, "#110100#310100", 2);
		Intent it = logIn(phone, false);
		assertEquals(ReauthActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("您的资料未通过审核，请重新提交验证资料！", ShadowToast.getTextOfLatestToast());
		Activity a = start(ReauthActivity.class, it);
		// Finishing with no photos is refused, and the toast asks for the driving-licence photo
		// first.
		click(a, "完成");
		assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast());

		// 行驶证 from the gallery
		Intent pick = photo(a, R.id.cell_right, R.id.pick_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// 车头照片 from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = photo(a, R.id.cell_left, R.id.take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(View.VISIBLE, a.findViewById(R.id.auth_right_photo_img).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.auth_left_photo_img).getVisibility());
		JSONObject p = profile();
		// Both uploads have reached the server.
		assertTrue(p.getString("certimg1") != null && p.getString("certimg2") != null);

		// With both photos sent, finishing leads to the review screen, and status 1 shows both on
		// the server and in the session.
		click(a, "完成");
		assertEquals(ReviewingActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(1, profile().getIntValue("user_status"));
		assertEquals(1, CoreData.sharedInstance().getSession().getUser_status());
	}

	@Test
	public void rejectedDriverSeesThePhotosHeSentAfterARotation() throws Exception {
		long phone = newPhone();
		String token = driver(phone, "#110100#310100", 2);
		// A 64x48 JPEG is uploaded as both certificate images before login, so the photos screen
		// has to load them from the server.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		upload(token, "/auth/uploadcertimg1", "pic", jpg.toByteArray());
		upload(token, "/auth/uploadcertimg2", "pic", jpg.toByteArray());
		ActivityController<ReauthActivity> c = Robolectric.buildActivity(ReauthActivity.class, logIn(phone, false)).setup();
		for (int i = 0; i < 2; i++) { // the server's photos, then the same after a rotation
			if (i == 1)
				c.recreate();
			final Activity a = c.get();
			Callable<Boolean> shown = () -> ((ImageView) a.findViewById(R.id.auth_right_photo_img)).getDrawable() instanceof BitmapDrawable
					&& ((ImageView) a.findViewById(R.id.auth_left_photo_img)).getDrawable() instanceof BitmapDrawable;
			waitUntil(shown);
			assertTrue(shown.call());
		}
	}

	@Test
	public void driverUnderReviewSeesTheReviewScreen() throws Exception {
		long phone = newPhone();
		// A driver under review (status 1) logs in through the voice-code path.
		driver(phone, "#110100#310100", 1);
		Intent it = logIn(phone, true);
		assertEquals(ReviewingActivity.class.getName(), it.getComponent().getClassName());
		Activity a = start(ReviewingActivity.class, it);
		// On the review screen, OK goes on to the index screen and finishes itself.
		click(a, R.id.btn_ok);
		assertEquals(IndexActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutEndsBothSessions() throws Exception {
		long phone = newPhone();
		String token = driver(phone, "#110100#310100", 3);
		signIn(token);
		Activity a = start(MyInfoActivity.class, null);
		// The title's right button opens a menu; 退出账号 and then 确定 log out.
		click(a, R.id.title_right);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出账号");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertEquals(VerifyMobileActivity.class.getName(), next().getComponent().getClassName());
		// After logout the session and profile are gone, the HTTP client is no longer authorized,
		// and the server refuses the old token.
		assertNull(CoreData.sharedInstance().getSession());
		assertNull(CoreData.sharedInstance().getProfileData());
		assertFalse(HttpClient.authorized());
		// The message is kept so that the assertion can show it when it does not start with 401.
		String refused = null;
		try {
			AppServer.send("GET", "/profile", token, null);
		} catch (Exception e) {
			refused = e.getMessage();
		}
		assertTrue("" + refused, refused != null && refused.startsWith("401"));
	}

	@Test
	public void loginRefusesEmptyOrMalformedPhoneAndWrongCode() throws Exception {
		long phone = newPhone();
		Activity a = start(VerifyMobileActivity.class, null);
		// An empty number and then a ten-digit number starting with 2 are both refused before any
		// code is asked for.
		click(a, R.id.btn_get_code);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_mobile, "2380013800");
		click(a, R.id.btn_get_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_mobile, "" + phone);
		click(a, R.id.btn_get_code);
		waitUntil(() -> AppServer.smsCode(phone) != null);
		// The typed code surely differs from the one sent: 1111 when it was 0000, otherwise 0000.
		type(a, R.id.edit_verify_code, AppServer.smsCode(phone).equals("0000") ? "1111" : "0000");
		click(a, R.id.btn_submit);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves no session, and no screen is started.
		assertNull(CoreData.sharedInstance().getSession());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void registrationRefusesMissingFields() throws Exception {
		long phone = newPhone();
		Activity a = start(AuthenticationActivity.class, logIn(phone, false));
		// The toast of each submit is kept in order. The third and fourth differ only because the
		// province switch is toggled between them: two cities are needed in one state and one in
		// the other.
		String[] said = new String[4];
		click(a, R.id.btn_next);
		said[0] = ShadowToast.getTextOfLatestToast();
		type(a, R.id.name_edit, "李四");
		click(a, R.id.btn_next);
		said[1] = ShadowToast.getTextOfLatestToast();
		click(a, R.id.call_truck_v_typelen_item);
		clickItem(a.findViewById(R.id.choose_truck_typeLen_view), "厢式");
		clickItem(a.findViewById(R.id.choose_truck_typeLen_view), "4.2米");
		click(a, R.id.btn_next);
		said[2] = ShadowToast.getTextOfLatestToast();
		click(a, R.id.province_switch);
		click(a, R.id.btn_next);
		said[3] = ShadowToast.getTextOfLatestToast();
		assertEquals("[姓名不能少于2个字, 请选择车型车长, 至少选择2个常跑城市, 至少选择1个常跑城市]", Arrays.toString(said));
		// Nothing was started and the server's status stays 0, so no refused submit reached
		// registration.
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(0, profile().getIntValue("user_status"));
	}

	// ---- helpers

	static <T extends Activity> T start(Class<T> c, Intent it) throws Exception {
		// Idling the main looper afterwards runs the work the activity and the service posted,
		// before the caller asserts.
		T a = Robolectric.buildActivity(c, it).setup().get();
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (svc != null && CoreService.sharedInstance() == null)
			Robolectric.buildService(CoreService.class, svc).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Logs in on the login screen with the SMS (or voice) code the server sent; returns the screen it goes on to. */
	static Intent logIn(final long phone, boolean voice) throws Exception {
		VerifyMobileActivity a = start(VerifyMobileActivity.class, null);
		type(a, R.id.edit_mobile, "" + phone);
		if (voice) {
			// Voice path: the unreceived-code link opens a confirm dialog, and its 确定 asks for the
			// code by voice.
			click(a, R.id.unreceived_code);
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		} else
			click(a, R.id.btn_get_code);
		// Sending is asynchronous, so the server is polled until it holds a code for this phone.
		waitUntil(() -> AppServer.smsCode(phone) != null);
		type(a, R.id.edit_verify_code, AppServer.smsCode(phone));
		click(a, R.id.btn_submit);
		return next();
	}

	/** The user's profile as the server holds it. */
	static JSONObject profile() throws Exception {
		// Reads with the current session's token, so a session must exist when it is called.
		return JSON.parseObject(AppServer.send("GET", "/profile", CoreData.sharedInstance().getSession().getToken(), null));
	}

	/** In the cities dialog: opens a slot, then picks the province and its city. */
	static void pickCity(View dlg, int cell, String province, String city) throws Exception {
		// settle between the taps lets each level of the region list load before it is clicked.
		View c = dlg.findViewById(cell);
		c.performClick();
		settle();
		click(c, province);
		settle();
		click(c, city);
	}

	/** Clicks the list row that bears this text. */
	static void clickItem(View root, String text) throws Exception {
		// The row holding the text must be a direct child of a ListView, or the cast fails;
		// performItemClick at its position fires the list's item listener as a real tap would.
		settle();
		View v = find(root, text);
		ListView list = (ListView) v.getParent();
		list.performItemClick(v, list.getPositionForView(v), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * On the photos screen: taps the photo's cell, then on the screen it opens the button that picks or takes
	 * it, answers with a small real JPEG, waits for the upload and hands the result back. Returns the
	 * picker's request.
	 */
	static Intent photo(Activity reauth, int cell, int button) throws Exception {
		click(reauth, cell);
		// The cell starts the picker screen, and its intent is kept so the picker's result can be
		// handed back to the photos screen under the same request.
		Intent it = next();
		final Activity a = start(AuthGetPhotoActivity.class, it);
		click(a, button);
		Intent req = next();
		// If the request names an output file (the camera), the JPEG is written there and the
		// result carries no data. Otherwise (the gallery) it goes to the cache file, whose uri
		// becomes the result's data.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null)
			jpg = new File(out.getPath());
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream fo = new FileOutputStream(jpg);
		b.compress(Bitmap.CompressFormat.JPEG, 90, fo);
		fo.close();
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(jpg)));
		// The picker uploads the photo and finishes with OK, and its result intent is passed on as
		// the answer to the cell's request.
		waitUntil(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		shadowOf(reauth).receiveResult(it, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return req;
	}

	/** Waits for the next screen the app starts and takes it. */
	static Intent next() throws Exception {
		// Peeks first so the poll can wait for screens that start after asynchronous work, then
		// takes the intent so the next call sees the one after it.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted, so the next assert sees its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, String text) throws Exception {
		// Finds the view bearing this text anywhere in the activity's window.
		click(a.getWindow().getDecorView(), text);
	}
}
