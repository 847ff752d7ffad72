/*
 * Sends real request classes through HttpClient to the local AppServer started for each test and
 * checks status codes, bodies and parsed data. The server's URL goes into the app.server property,
 * which request URLs are built from. send() dispatches by verb with a handler that records the
 * status and body in the test's fields, then pumps the main looper until an answer arrives.
 * login() chains the SMS-code request and the code check and stores the session in CoreData, which
 * later requests need. The last test switches sessions between a driver and a shipper to follow an
 * order from creation to bid.
 */
package com.evbefen.xiaomi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.evbefen.http.HttpClient;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.server.AppServer;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's request classes, sent through HttpClient, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

	/**
	 * Written by the response handler: 0 while waiting, the HTTP code on an answer, or -1 for a
	 * failure without a code, so the wait loop in send() can end.
	 */
	int status;
	/**
	 * Body of the last answer, decoded with the handler's charset and kept after send() returns,
	 * so tests can check error texts.
	 */
	String content;

	@Before
	public void setUp() throws Exception {
		System.setProperty("app.server", AppServer.start());
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
		// Each test starts logged out, whatever session an earlier test stored in CoreData.
		CoreData.sharedInstance().setSession(null);
	}

	@After
	public void tearDown() {
		// Cleared so later test classes in the same JVM do not build URLs to this test's server.
		System.clearProperty("app.server");
	}

	/** Sends the request by its verb as the app does and waits for the answer; returns the parsed data class. */
	<T> T send(HttpRequestBase req, Class<T> dc) throws Exception {
		// Reset before each send, so the wait loop does not end on the previous answer's status.
		status = 0;
		AsyncHttpResponseHandler h = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				content = AppUtil.bytesToString(body, getCharset());
				status = code;
			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
				content = AppUtil.bytesToString(body, getCharset());
				// A failure with code 0 (no HTTP answer) becomes -1, so the wait loop still ends
				// and the status differs from 200.
				status = code == 0 ? -1 : code;
			}
		};
		String url = req.getFullUrl();
		switch (req.getRequestType()) {
		case HttpRequestBase.RequestTypePost: HttpClient.post(null, url, req.getPostData(), h); break;
		case HttpRequestBase.RequestTypePut: HttpClient.put(null, url, req.getPostData(), h); break;
		case HttpRequestBase.RequestTypeDelete: HttpClient.delete(url, h); break;
		default: HttpClient.get(url, h);
		}
		// Polls up to 1000 times with 10 ms sleeps, about 10 seconds, idling the main looper each
		// time because the handler's callbacks are delivered through it; on time-out status stays
		// 0 and the method returns null.
		for (int i = 0; i < 1000 && status == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Only a 200 is parsed into dc; any other status gives null and leaves status and content
		// for the caller to inspect.
		return status == 200 ? JSON.parseObject(content, dc) : null;
	}

	AuthSmsCode.SessionData login(long phone) throws Exception {
		// The answer's data is ignored; once it is 200, AppServer.smsCode can give the code the
		// server issued for that phone.
		send(new GetSmsCode(phone, true), HttpRequestBase.ResponseBase.class);
		assertEquals(200, status);
		AuthSmsCode.SessionData s = send(new AuthSmsCode(phone, AppServer.smsCode(phone)), AuthSmsCode.SessionData.class);
		// With the session in CoreData, the test's later requests go out as this user, which the
		// profile check in the first test relies on.
		CoreData.sharedInstance().setSession(s);
		return s;
	}

	@Test
	public void loginExchangeGivesASessionThatOpensTheProfile() throws Exception {
		AuthSmsCode.SessionData s = login(13811110001L);
		assertEquals(200, status);
		assertNotNull(s.getToken());
		assertEquals(0, s.getUser_status());
		Profile.ProfileData p = send(new Profile(), Profile.ProfileData.class);
		assertEquals(200, status);
		assertEquals(13811110001L, p.getPhone());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		send(new GetSmsCode(13811110002L, true), HttpRequestBase.ResponseBase.class);
		// Picks a code that surely differs from the issued one: 1111 if the issued code is 0000,
		// otherwise 0000.
		String wrong = AppServer.smsCode(13811110002L).equals("0000") ? "1111" : "0000";
		assertEquals(null, send(new AuthSmsCode(13811110002L, wrong), AuthSmsCode.SessionData.class));
		assertEquals(400, status);
		assertEquals("验证码错误", content);
	}

	@Test
	public void requestWithoutSessionIsRefused() throws Exception {
		login(13811110003L);
		// Logs out through the protocol class with no data class; only the status is checked.
		send(new DeleteSession(), null);
		assertEquals(200, status);
		send(new Profile(), Profile.ProfileData.class);
		assertEquals(401, status);
		assertEquals("请先登录", content);
	}

	@Test
	public void shippersOrderReachesTheDriversListAndTakesABid() throws Exception {
		login(13811110004L);
		Authentication.RequestParam reg = new Authentication.RequestParam();
		reg.setUser_name("王师傅");
		reg.setUser_type(3);
		// A #-separated list of region ids that includes 110100, the origin of the order placed
		// below.
		reg.setBiz_scope("#110100#120100");
		send(new Authentication(reg), AuthSmsCode.SessionData.class);
		assertEquals(200, status);
		// The session login() stored for the driver, kept so the test can switch back to him after
		// the shipper's order.
		AuthSmsCode.SessionData driver = CoreData.sharedInstance().getSession();

		// A second phone logs in as the shipper and replaces the driver's session in CoreData.
		CoreData.sharedInstance().setSession(login(13811110005L));
		NewOrder.NewOrderParam o = new NewOrder.NewOrderParam();
		o.setBroadcast_type(NewOrder.NewOrderParam.BROADCAST_ALL);
		o.setFrom_no(110100);
		o.setFrom_name("北京朝阳");
		o.setTo_no(120100);
		o.setTo_name("天津滨海");
		o.setCargo_type(1);
		o.setCargo_amount(8);
		// One day (86400000 ms) ahead, formatted with milliseconds, so the order time is still in
		// the future when the driver lists it.
		o.setOrder_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() + 86400000L)));
		int id = send(new NewOrder(o), NewOrder.NewOrderData.class).getOrder_id();

		// Back to the driver, so the listing and the bid are made as him.
		CoreData.sharedInstance().setSession(driver);
		BidOrders.BidOrder row = listed(id);
		assertEquals("北京朝阳", row.getFrom_name());
		assertEquals(1, row.getOrder_status());

		// The bid answers with the firm info of the order's shipper, whose phone shows who posted
		// it.
		FirmInfo.FirmInfoData shipper = send(new BidOrder(id, 0), FirmInfo.FirmInfoData.class);
		assertEquals(13811110005L, shipper.getPhone());
		// Status 1 before the bid and -1 after it: the bid changes how this order shows in the
		// driver's list.
		assertEquals(-1, listed(id).getOrder_status());
	}

	/**
	 * Fetches the driver's bid list with (0, 0) and returns this order's row; an order missing
	 * from the list fails the test instead of giving null.
	 */
	BidOrders.BidOrder listed(int orderId) throws Exception {
		for (BidOrders.BidOrder b : send(new BidOrders(0, 0), BidOrders.BidOrdersData.class).getItems())
			if (b.getOrder_id() == orderId)
				return b;
		throw new AssertionError("order " + orderId + " not in the driver's list");
	}
}
