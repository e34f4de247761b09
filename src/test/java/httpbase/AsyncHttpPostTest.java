/*
 * Runs AsyncHttpPost on the test thread against a loopback JDK HttpServer that picks status and
 * body by path. The server records the raw query, the body and a hit count for the assertions.
 * post builds each request with BindParam and a callback that records which of onSuccess, onError
 * or onNetFail fired, and with what value. The tests map JSON errors, HTTP statuses, non-JSON
 * bodies, a refused connection and a device without network onto those callbacks.
 */
package httpbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.twohou.com.base.TwoApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** How a POST's reply reaches onSuccess / onError / onNetFail (the contract every controller relies on). */
@RunWith(RobolectricTestRunner.class)
public class AsyncHttpPostTest {
	/**
	 * The handler runs on the server's thread while the test reads these fields, hence volatile on
	 * the recorded ones.
	 */
	private HttpServer server;
	private String base;
	private volatile String gotQuery;
	private volatile String gotBody;
	private volatile int hits;

	@Before
	public void setUp() throws IOException {
		// answers by path: /ok, /fail, /blank, /gone (404), /crash (500), /page (not JSON)
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single context on "/" catches every path, so unknown ones such as /gone and /crash get
		// the "{}" body with their own status.
		server.createContext("/", ex -> {
			hits++;
			gotQuery = ex.getRequestURI().getRawQuery();
			gotBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			int status = path.equals("/gone") ? 404 : path.equals("/crash") ? 500 : 200;
			String body = path.equals("/ok") ? "{\"return\":{\"showid\":7}}"
					: path.equals("/fail") ? "{\"error\":\"SC002\"}"
					: path.equals("/blank") ? "{\"error\":\"\",\"return\":1}"
					: path.equals("/page") ? "<html>维护中</html>" : "{}";
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			// The exact byte length is sent rather than the character count, because the /page
			// body holds multi-byte UTF-8 characters.
			ex.sendResponseHeaders(status, data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		// Binding to port 0 lets the system pick a free port, so the base URL must read it back.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the request on this thread; gives "success:", "error:" or "netfail:" and the value. */
	private static String post(String url, String action, String json) {
		// A one-slot array lets the anonymous callback store its result; since run() executes
		// here, the slot is set when run returns, or stays null if no callback fired.
		final String[] got = new String[1];
		new AsyncHttpPost(url, BindParam.bindParams(action, json), new RequestResultCallback() {
			@Override
			public void onSuccess(String response) {
				got[0] = "success:" + response;
			}

			@Override
			public void onNetFail(Exception e) {
				got[0] = "netfail:" + e.getClass().getSimpleName();
			}

			@Override
			public void onError(String errorCode) {
				got[0] = "error:" + errorCode;
			}
		}).run();
		return got[0];
	}

	@Test
	public void successHandsOnTheWholeBodyOfAUtf8FormPost() throws Exception {
		// The JSON holds an ampersand and Chinese text, so only a correct UTF-8 form encoding
		// survives the round trip.
		String json = "{\"uid\":3,\"nickname\":\"晒友 & 朋友\"}";
		assertEquals("success:{\"return\":{\"showid\":7}}", post(base + "/ok?do=postShowStory", "postShowStory", json));
		assertEquals("do=postShowStory", gotQuery);
		assertTrue(gotBody, gotBody.startsWith("do=postShowStory&json="));
		// 22 is the length of "do=postShowStory&json=" (3 + 13 + 6); what follows is the
		// URL-encoded JSON.
		assertEquals(json, URLDecoder.decode(gotBody.substring(22), "UTF-8"));
		// an empty "error" is no error
		assertEquals("success:{\"error\":\"\",\"return\":1}", post(base + "/blank", "x", "{}"));
	}

	@Test
	public void failuresGoToOnErrorWithTheirCodeOrToOnNetFail() throws IOException {
		assertEquals("error:SC002", post(base + "/fail", "x", "{}"));
		// A 404 is reported as its number, while a 500 and a non-JSON 200 are expected as NET002
		// and NET010.
		assertEquals("error:404", post(base + "/gone", "x", "{}"));
		assertEquals("error:NET002", post(base + "/crash", "x", "{}"));
		assertEquals("error:NET010", post(base + "/page", "x", "{}"));
		int freePort;
		// Binding and then closing a socket yields a loopback port with nothing listening, so the
		// connection is refused and onNetFail fires.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			freePort = socket.getLocalPort();
		}
		assertTrue(post("http://127.0.0.1:" + freePort + "/ok", "x", "{}").startsWith("netfail:"));
	}

	@Test
	public void withoutNetworkNothingIsSentAndApp001IsReported() {
		Context app = TwoApplication.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			Shadows.shadowOf(cm).setActiveNetworkInfo(null);
			// changeNetStatus must be called after changing the shadow's network so AsyncHttpPost
			// sees the new state; the post then reports APP001 without reaching the server.
			AsyncHttpPost.changeNetStatus(app);
			assertEquals("error:APP001", post(base + "/ok", "x", "{}"));
			assertEquals(0, hits);
		} finally {
			// The network and the status are restored in finally so that later tests see the
			// device online even if an assertion fails.
			Shadows.shadowOf(cm).setActiveNetworkInfo(online);
			AsyncHttpPost.changeNetStatus(app);
		}
		// One hit after restoring shows the blocked post was never sent and the next one was.
		assertFalse(post(base + "/ok", "x", "{}").startsWith("error:"));
		assertEquals(1, hits);
	}
}
