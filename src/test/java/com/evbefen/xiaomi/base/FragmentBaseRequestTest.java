/*
 * Tests FragmentBase.httpRequest against a local HTTP server on a free port. setUp starts the
 * server, loads CoreData and attaches a minimal Frag to a Robolectric activity. send builds a Req
 * for a path and records the callback's result under that path, and waitFor drains the main looper
 * until the given paths have results. The handler echoes the method and body as JSON, unless the
 * path selects a fixed reply, an error status or a held response. The tests check parsing into a
 * data class or JSONObject, failure texts, and the counting of the loading view.
 */
package com.evbefen.xiaomi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentBaseRequestTest {
	/**
	 * Target class for /named, whose JSON field name fills this public field.
	 */
	public static class Named extends HttpRequestBase.ResponseBase {
		public String name;
	}

	public static class Frag extends FragmentBase {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.image_pager_item);
			return rootView;
		}
	}

	/**
	 * Sets HttpRequestBase's fields directly, so each call chooses the URL, method, body, reply
	 * class and tag.
	 */
	static class Req extends HttpRequestBase {
		Req(String url, int type, Object body, Class<? extends ResponseBase> dc, int tag) {
			urlAction = url;
			requestType = type;
			params = body;
			dataClass = dc;
			requestTag = tag;
		}
	}

	/** Records what each callback delivered, keyed by the request's path. */
	final Map<String, Object> results = new HashMap<String, Object>();

	/**
	 * A success stores the parsed object; a failure stores "status:text", e.g. 403 with 验证码错误
	 * becomes 403:验证码错误.
	 */
	FragmentBase.OnHttpResult result(final String key) {
		return new FragmentBase.OnHttpResult() {
			public void OnHttpSuccess(int statusCode, Object data) {
				results.put(key, data);
			}

			public void OnHttpFailure(int statusCode, String content) {
				results.put(key, statusCode + ":" + content);
			}
		};
	}

	HttpServer server;
	String base;
	/**
	 * Holds the /slow reply open until counted down; tearDown releases it so the server can stop.
	 */
	final CountDownLatch slow = new CountDownLatch(1);
	Frag frag;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (int c; (c = in.read()) >= 0;)
						body.write(c);
					String path = ex.getRequestURI().getPath();
					int code = 200;
					// Double quotes in the echoed body become single quotes so the reply stays
					// valid JSON; for example, a body of {"a":1} comes back as {'a':1}.
					String out = "{\"method\":\"" + ex.getRequestMethod() + "\",\"body\":\"" + body.toString("UTF-8").replace("\"", "'") + "\"}";
					if (path.equals("/slow"))
						slow.await();
					if (path.equals("/named"))
						out = "{\"name\":\"小秘\"}";
					if (path.equals("/bad"))
						out = "not json";
					if (path.equals("/refused")) {
						code = 403;
						out = "验证码错误";
					}
					if (path.equals("/empty")) {
						code = 500;
						out = "";
					}
					byte[] b = out.getBytes("UTF-8");
					// An empty body is sent with length -1, which tells HttpServer there is no
					// response body.
					ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
					ex.getResponseBody().write(b);
					ex.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CoreData.sharedInstance().load(act);
		frag = new Frag();
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
		// Runs the transaction now, so onCreateView has set rootView before any test sends a
		// request.
		act.getSupportFragmentManager().executePendingTransactions();
	}

	@After
	public void tearDown() {
		slow.countDown();
		server.stop(0);
	}

	void send(String path, int type, Object body, Class<? extends HttpRequestBase.ResponseBase> dc, int tag) {
		frag.httpRequest(new Req(base + path, type, body, dc, tag), result(path));
	}

	void waitFor(String... keys) throws InterruptedException {
		// Up to 1000 rounds with 10 ms sleeps, about ten seconds, before failing; idle runs the
		// callbacks posted to the main looper.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean all = true;
			for (String k : keys)
				all &= results.containsKey(k);
			if (all)
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("no answer for " + results.keySet());
	}

	boolean loadingShown() {
		return frag.rootView.findViewById(R.id.fragment_loading).getVisibility() == View.VISIBLE;
	}

	@Test
	public void successIsParsedIntoDataClassOrJsonObject() throws Exception {
		send("/named", HttpRequestBase.RequestTypeGet, null, Named.class, 1);
		send("/post", HttpRequestBase.RequestTypePost, "{\"a\":1}", null, 2);
		send("/delete", HttpRequestBase.RequestTypeDelete, null, null, 3);
		send("/put", HttpRequestBase.RequestTypePut, "x", null, 4);
		send("/bad", HttpRequestBase.RequestTypeGet, null, Named.class, 5);
		waitFor("/named", "/post", "/delete", "/put", "/bad");
		assertEquals("小秘", ((Named) results.get("/named")).name);
		JSONObject post = (JSONObject) results.get("/post");
		assertEquals("POST", post.getString("method"));
		assertEquals("{'a':1}", post.getString("body"));
		assertEquals("DELETE", ((JSONObject) results.get("/delete")).getString("method"));
		assertEquals("PUT", ((JSONObject) results.get("/put")).getString("method"));
		assertEquals("x", ((JSONObject) results.get("/put")).getString("body"));
		// A reply that is not JSON still reaches OnHttpSuccess, with null data; a failure would
		// have stored a string.
		assertEquals(null, results.get("/bad"));
	}

	@Test
	public void failureHandsOnTheBodyOrADefaultText() throws Exception {
		send("/refused", HttpRequestBase.RequestTypePost, "{}", Named.class, 1);
		send("/empty", HttpRequestBase.RequestTypeGet, null, Named.class, 2);
		waitFor("/refused", "/empty");
		assertEquals("403:验证码错误", results.get("/refused"));
		String empty = (String) results.get("/empty");
		// The empty 500 reply must still produce some text after the status prefix.
		assertTrue(empty, empty.startsWith("500:") && empty.length() > 4);
	}

	@Test
	public void loadingStaysUntilTheLastRequestAndNeverCountsBelowZero() throws Exception {
		send("/slow", HttpRequestBase.RequestTypeGet, null, null, 1);
		send("/named", HttpRequestBase.RequestTypeGet, null, Named.class, 2);
		// Loading must stay visible while any request is pending; /named finishing alone does not
		// hide it while /slow waits.
		assertTrue(loadingShown());
		waitFor("/named");
		assertTrue(loadingShown());
		slow.countDown();
		waitFor("/slow");
		assertFalse(loadingShown());
		// Two extra hides at zero must not go below zero: after them, two shows and one hide still
		// leave the view visible, and only the next hide clears it.
		frag.hideLoading();
		frag.hideLoading();
		frag.showLoading();
		frag.showLoading();
		frag.hideLoading();
		assertTrue(loadingShown());
		frag.hideLoading();
		assertFalse(loadingShown());
	}
}
