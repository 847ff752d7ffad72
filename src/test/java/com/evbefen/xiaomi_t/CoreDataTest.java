/*
 * Checks that a session stored through one CoreData instance is read back by a new instance loaded
 * from the same application. It also checks that this load alone puts the token into HttpClient's
 * Authorization header. A local HttpServer records the header of a single GET so the test can
 * compare it.
 */
package com.evbefen.xiaomi_t;

import static org.junit.Assert.assertEquals;

import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

	@Test
	public void sessionAndAuthorizationSurviveRestart() throws Exception {
		// A separate instance rather than the shared one, so the two loads stand for two runs of
		// the app.
		CoreData before = new CoreData();
		before.load(RuntimeEnvironment.getApplication());
		AuthSmsCode.SessionData sd = new AuthSmsCode.SessionData();
		sd.setToken("t-42");
		sd.setPhone(13800000000L);
		before.setSession(sd);
		HttpClient.setAuthorization(null); // a new process starts without the header

		// The second instance can get the session only from what the first stored for the
		// application, not from memory.
		CoreData after = new CoreData();
		after.load(RuntimeEnvironment.getApplication());
		assertEquals(13800000000L, after.getSession().getPhone());

		// Capacity 1 for the one expected request; String.valueOf turns a missing header into the
		// text null, so the assertion fails rather than hangs.
		final BlockingQueue<String> seen = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the OS pick a free port, read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			HttpClient.get("http://127.0.0.1:" + server.getAddress().getPort() + "/profile", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int s, Header[] h, byte[] b) {
				}

				@Override
				public void onFailure(int s, Header[] h, byte[] b, Throwable e) {
				}
			});
			// Waits up to 10 seconds; poll gives null on time-out, which also fails the
			// comparison.
			assertEquals("t-42", seen.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
