package com.evbefen.xiaomi_t;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.http.HttpClient;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi_t.login.ReauthActivity;
import com.evbefen.xiaomi_t.service.CoreService;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.Profile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/** What the job tests share: the replacement server, drivers made through it, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static long lastPhone = 13700000000L;

	@Before
	public void startServer() throws Exception {
		System.setProperty("app.server", AppServer.start());
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone's screen is touched
		newProcess();
	}

	/**
	 * What a new process of the app starts from: the statics the app keeps are cleared (the tests share one
	 * JVM) and CoreData is read again from the preferences, with no token in the HTTP client.
	 */
	protected static void newProcess() {
		ReflectionHelpers.setStaticField(CoreData.class, "instance", null);
		ReflectionHelpers.setStaticField(CoreApp.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityBase.class, "exitApp", false);
		XMConfig.redbagIPhone = XMConfig.redbagHistory = false;
		ReflectionHelpers.setStaticField(CoreService.class, "coreServie", null);
		ReflectionHelpers.setStaticField(SpeakManager.class, "manager", null);
		ReflectionHelpers.setStaticField(IndexActivity.class, "indexActivity", null);
		ReflectionHelpers.setStaticField(ReauthActivity.class, "reauthActivity", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		SplashActivity.disalbeSplash = false;
		HttpClient.setAuthorization(null);
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
	}

	/** A phone number that no test of this JVM has used (the server lives as long as the JVM). */
	protected static synchronized long newPhone() {
		return ++lastPhone;
	}

	/**
	 * Registers a driver on the server as the app would (login, /auth/newcert with these cities), then the
	 * operator's review sets its status (3 approved); returns its session token.
	 */
	protected static String driver(long phone, String bizScope, int status) throws Exception {
		String token = AppServer.login(phone);
		AppServer.send("POST", "/auth/newcert", token, "{\"user_name\":\"王师傅\",\"org_name\":\"王师傅车队\",\"user_type\":3,"
				+ "\"truck_type\":\"厢式\",\"truck_length\":\"9.6米\",\"biz_scope\":\"" + bizScope + "\",\"biz_scope_incity\":true}");
		AppServer.review(phone, status);
		return token;
	}

	/** Keeps the token as the app's session and its profile, as the app holds them after logging in. */
	protected static void signIn(String token) throws Exception {
		AuthSmsCode.SessionData s = new AuthSmsCode.SessionData();
		s.setToken(token);
		Profile.ProfileData p = JSON.parseObject(AppServer.send("GET", "/profile", token, null), Profile.ProfileData.class);
		s.setUser_status(p.getUser_status());
		s.setUser_id(p.getUser_id());
		s.setPhone(p.getPhone());
		CoreData.sharedInstance().setSession(s);
		CoreData.sharedInstance().setProfileData(p);
	}

	/** Uploads data as the app's multipart form does (field "sound" or "pic"); returns the server's answer. */
	protected static String upload(String token, String path, String field, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.server") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", token);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		OutputStream o = c.getOutputStream();
		o.write(("--b\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"f\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		o.write(data);
		o.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on other threads), at most ~10 s. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, letting requests that are under way come back. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Taps the shown view whose text this is, under root. */
	protected static void click(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull("no " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) // the tap goes to the clickable view around the text
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	protected static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
