/*
 * Checks the URLs, verbs and bodies that protocol request classes produce through HttpRequestBase,
 * without sending anything. Each test loads CoreData first, then builds requests and parses
 * getFullUrl() with java.net.URI, while query() turns the query into a map. GET requests are
 * checked for ids in the path, query params and base-info keys. POST and PUT requests are checked
 * for their JSON bodies, parsed with fastjson, and DELETE for its verb and path.
 */
package com.evbefen.xiaomi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi_t.CoreData;

import java.net.URI;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** URLs and bodies the server sees, built by HttpRequestBase from the protocol classes. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	@Before
	public void setUp() {
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
	}

	/**
	 * Splits the raw, still percent-encoded query on '&' and each pair at its first '=', so a
	 * value containing '=' stays whole; a later duplicate key overwrites an earlier one, and a
	 * pair without '=' throws StringIndexOutOfBoundsException because indexOf gives -1.
	 */
	static HashMap<String, String> query(URI u) {
		HashMap<String, String> q = new HashMap<String, String>();
		for (String kv : u.getRawQuery().split("&"))
			q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		return q;
	}

	@Test
	public void getFillsIdAndAppendsParamsAndBaseInfo() {
		// The id 7 fills the path, and the boolean true is expected back as mine=1 in the query.
		URI u = URI.create(new SpecailOfferDetail(7, true).getFullUrl());
		assertEquals("/specialoffer/7", u.getPath());
		HashMap<String, String> q = query(u);
		assertEquals("1", q.get("mine"));
		// These base-info keys must be present on a GET; only their presence is checked, not their
		// values.
		for (String k : new String[] { "build", "os", "device", "udid" })
			assertTrue(k, q.containsKey(k));

		q = query(URI.create(new HistoryOrders(3, 2).getFullUrl()));
		assertEquals("3", q.get("truck_id"));
		assertEquals("2", q.get("page"));

		// The property is saved here and restored in finally, so a value set by other code in the
		// same JVM survives this check.
		String server = System.getProperty("app.server"); // unset, the app's own server is reached over TLS
		System.clearProperty("app.server");
		try {
			assertEquals("https", URI.create(new SpecailOfferDetail(7, true).getFullUrl()).getScheme());
		} finally {
			if (server != null)
				System.setProperty("app.server", server);
		}
	}

	@Test
	public void postFillsIdAndSendsJsonBody() {
		UploadTaskStatus req = new UploadTaskStatus(5, 1, 30.5, 120.25);
		assertEquals(HttpRequestBase.RequestTypePost, req.getRequestType());
		assertEquals("/social/tasks/5/status", URI.create(req.getFullUrl()).getPath());
		JSONObject body = JSON.parseObject(req.getPostData());
		// Exactly three keys, so any extra field that UploadTaskStatus put in the body would fail
		// this count.
		assertEquals(3, body.size());
		assertEquals(1, body.getIntValue("status"));
		assertEquals(30.5, body.getDoubleValue("lat"), 0);
		assertEquals(120.25, body.getDoubleValue("lon"), 0);

		// null fields are left out; no params gives an empty body
		assertEquals("{}", new CancelRunningTruck(4, null).getPostData());
		// AuthUpPhoto carries its id only in the path, and its body is expected to be the empty
		// string, not {}.
		AuthUpPhoto up = new AuthUpPhoto(1);
		assertEquals("/auth/savecert/1", URI.create(up.getFullUrl()).getPath());
		assertEquals("", up.getPostData());
	}

	@Test
	public void putAndDelete() {
		ProfileNotify put = new ProfileNotify(0);
		assertEquals(HttpRequestBase.RequestTypePut, put.getRequestType());
		assertEquals("/profile/notify", URI.create(put.getFullUrl()).getPath());
		// A zero value is still written, unlike the null fields of CancelRunningTruck, so 0 is not
		// treated as absent.
		assertEquals("{\"notify_status\":0}", put.getPostData());

		DeleteSession del = new DeleteSession();
		assertEquals(HttpRequestBase.RequestTypeDelete, del.getRequestType());
		assertEquals("/auth/session", URI.create(del.getFullUrl()).getPath());
	}
}
