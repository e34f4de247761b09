package httpcontrol;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import support.Wait;

/** Takes the messages a controller sends to its handler, in order, for the controller tests. */
final class Replies {
	final Handler handler;
	private final List<Message> got = new ArrayList<>();

	Replies() {
		handler = new Handler(Looper.getMainLooper(), msg -> {
			got.add(Message.obtain(msg));
			return true;
		});
	}

	/** Waits for the next message, checks its code and gives its obj. */
	Object next(int what) {
		Wait.until(() -> !got.isEmpty());
		Message msg = got.remove(0);
		assertEquals("message " + msg.what + " obj " + msg.obj, what, msg.what);
		return msg.obj;
	}
}
