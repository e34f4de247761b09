/*
 * Feeds synthetic touch events to MovingTouchListener on a laid-out view and records the messages
 * it posts to a main-looper handler. It checks that a drag moves the view by the finger's
 * distance, stays inside the photo, and places the close icon at the view's right edge and top. It
 * also checks that a plain tap sends only the first and last of the three message codes.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Dragging a tag (PostTagActivity) or the watermark (PostFilterAndMarkActivity) over the photo. */
@RunWith(RobolectricTestRunner.class)
public class MovingTouchListenerTest {

	@Test
	public void dragStaysOnThePhotoAndReportsPressMoveAndRelease() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			// Each message is copied because the looper recycles it after dispatch, which would
			// clear what and obj before the asserts.
			got.add(Message.obtain(msg));
			return true;
		});
		View tag = new View(activity);
		tag.setTag(3);
		// A 100 x 40 view with its left at 10 and its top at 40.
		tag.layout(10, 40, 110, 80);
		ImageView close = new ImageView(activity);
		// a 300 x 300 photo whose top is 30 px down; close icon 20 px
		MovingTouchListener listener = new MovingTouchListener(handler, 300, 300, 30, 0, 20, close);
		long t = SystemClock.uptimeMillis();

		listener.onTouch(tag, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
		listener.onTouch(tag, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 80, 0));
		// The move is 40 right and 20 down from the press: 10 + 40 = 50 and 40 + 20 = 60.
		assertEquals(50, tag.getLeft());
		assertEquals(60, tag.getTop());
		// far past the right and top edges: held at the photo's edge
		listener.onTouch(tag, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 900, -500, 0));
		listener.onTouch(tag, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 900, -500, 0));
		// The listener's messages are queued on the main looper; idling delivers them to the
		// handler.
		ShadowLooper.idleMainLooper();
		assertEquals(3, got.size());
		assertEquals(1312201, got.get(0).what);
		assertEquals(3, got.get(0).obj);
		assertEquals(1312202, got.get(1).what);
		assertSame(tag, got.get(1).obj);
		// Held at the edges: right edge 300 minus width 100 gives left 200, and the top stops at
		// the photo's 30 px offset.
		assertEquals(200, tag.getLeft());
		assertEquals(30, tag.getTop());
		assertEquals(100, tag.getWidth());
		// The close icon sits at the view's right edge, 200 + 100, level with its top.
		assertEquals(300, close.getLeft());
		assertEquals(30, close.getTop());
		assertEquals(1312203, got.get(2).what);

		// a tap (no move) is pressed and released, with no new position
		got.clear();
		// The press point is new, but with no move between down and up, no position message is
		// sent.
		listener.onTouch(tag, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 250, 50, 0));
		listener.onTouch(tag, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 50, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(2, got.size());
		assertEquals(1312201, got.get(0).what);
		assertEquals(1312203, got.get(1).what);
	}
}
