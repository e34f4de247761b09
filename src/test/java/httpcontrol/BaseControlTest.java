/*
 * Checks BaseControl's reply parsers and its cancelRequest. The three parsers read the "return"
 * field in its different shapes and give 0 for anything else. The cancel test runs a real post on
 * DefaultThreadPool against a loopback server that signals when the request arrives and then holds
 * its reply until released. That way cancelRequest surely lands while the post is in flight, and
 * the test then checks which callback fires and that the control's request list is emptied.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import com.sun.net.httpserver.HttpServer;

import httpbase.AsyncHttpPost;
import httpbase.BindParam;
import httpbase.DefaultThreadPool;
import httpbase.RequestResultCallback;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class BaseControlTest {

	/** The reply shapes of api.md: {"return":{"showid":N}}, {"return":N}, {"return":{"status":N}}; 0 means failure. */
	@Test
	public void parsersReadTheirReturnFieldOrGiveZero() {
		// parseShowID reads only return.showid; a bare number, an error object or non-JSON all
		// give 0.
		assertEquals(41, BaseControl.parseShowID("{\"return\":{\"showid\":41}}"));
		assertEquals(0, BaseControl.parseShowID("{\"return\":41}"));
		assertEquals(0, BaseControl.parseShowID("{\"error\":\"SC002\"}"));
		assertEquals(0, BaseControl.parseShowID("<html>"));

		// parseIntegerStringOnly accepts the return value as a number or a numeric string, but not
		// an object.
		assertEquals(12, BaseControl.parseIntegerStringOnly("{\"return\":12}"));
		assertEquals(12, BaseControl.parseIntegerStringOnly("{\"return\":\"12\"}"));
		assertEquals(0, BaseControl.parseIntegerStringOnly("{\"return\":{\"status\":1}}"));
		assertEquals(0, BaseControl.parseIntegerStringOnly("<html>"));

		// A null handler is enough here because only the parsers are called, and they answer by
		// return value.
		BaseControl control = new BaseControl(TwoApplication.getInstance(), null);
		// The instance parser reads the named key inside the return object, so the same reply
		// gives 0 for a key it lacks.
		assertEquals(1, control.parseIntegerString("{\"return\":{\"status\":1}}", "status"));
		assertEquals(0, control.parseIntegerString("{\"return\":{\"showid\":3}}", "status"));
		assertEquals(0, control.parseIntegerString("{\"return\":1}", "status"));
		assertEquals(0, control.parseIntegerString("<html>", "status"));
	}

	/** A screen leaving calls cancelRequest: the post in flight is aborted, its reply never reaches onSuccess. */
	@Test
	public void cancelRequestAbortsThePostInFlight() throws Exception {
		// arrived opens when the request reaches the handler; release holds the reply for up to 10
		// seconds.
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			arrived.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// answer now
			}
			byte[] data = "{\"return\":1}".getBytes();
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		server.start();
		try {
			final AtomicReference<String> got = new AtomicReference<String>();
			BaseControl control = new BaseControl(TwoApplication.getInstance(), null);
			// cancelRequest works on this list, so it is set here and filled by hand as a control
			// does for its own posts.
			control.baseRequestList = new ArrayList<>();
			AsyncHttpPost post = new AsyncHttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/?do=x",
					BindParam.bindParams("x", "{}"), new RequestResultCallback() {
						@Override
						public void onSuccess(String response) {
							got.set("success");
						}

						@Override
						public void onNetFail(Exception e) {
							got.set("netfail");
						}

						@Override
						public void onError(String errorCode) {
							got.set("error:" + errorCode);
						}
					});
			DefaultThreadPool.getInstance().execute(post);
			control.baseRequestList.add(post);
			// Cancelling before the request arrives would test a post that never connected, so the
			// test waits for the server first.
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			control.cancelRequest();
			// The reply is released only after the cancel, so it is written to an aborted
			// connection and must not reach onSuccess.
			release.countDown();
			Wait.until(() -> got.get() != null);
			// The aborted post ends in onNetFail, and cancelRequest also empties the list.
			assertEquals("netfail", got.get());
			assertTrue(control.baseRequestList.isEmpty());
		} finally {
			// Releasing again in finally keeps the handler thread from staying blocked if an
			// assertion above fails.
			release.countDown();
			server.stop(0);
		}
	}
}
