/*
 * Drives an XListView in a bare activity with synthetic touch events and counts the refresh and
 * load-more callbacks it fires. Each test checks that a short pull fires nothing, a long pull
 * fires once, and a repeat fires again only after the matching stop call.
 */
package twoview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pull past the header to refresh, past the footer (or tap it) to load more, as the fans / follow / review lists use it. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "甲", "乙", "丙" }));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Runs work posted while the view is attached, before any touch is sent.
		ShadowLooper.idleMainLooper();
	}

	/** Presses at y = 100, drags by dy in steps and lets go. */
	private void drag(float dy) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 4; i++) {
			// Moves in four equal steps; with dy = -200 the finger passes y = 50, 0, -50, -100,
			// where the UP event then lands.
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + dy * i / 4, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullDownPastTheHeaderRefreshesOnce() {
		// the header is row 0: the screens' items start at position 1
		assertEquals("甲", list.getItemAtPosition(1));
		// Header height as 60 dp; at density 1.5 that is 90 px, so one such drag stays short and
		// three times it goes past.
		float header = 60 * list.getResources().getDisplayMetrics().density;
		drag(header);
		assertEquals(0, refreshes);
		drag(header * 3);
		assertEquals(1, refreshes);
		drag(header * 3);
		assertEquals(1, refreshes);
		// Until stopRefresh the repeated pull above left the count at 1.
		list.stopRefresh();
		drag(header * 3);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pullUpPastTheFooterOrTapItLoadsMoreUntilTurnedOff() {
		drag(-40);
		assertEquals(0, loads);
		drag(-200);
		assertEquals(1, loads);
		list.findViewById(android.twohou.com.R.id.xlistview_footer_content).performClick();
		assertEquals(1, loads);
		// A tap or pull counts again only after stopLoadMore ends the current load.
		list.stopLoadMore();
		list.findViewById(android.twohou.com.R.id.xlistview_footer_content).performClick();
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		drag(-200);
		assertEquals(2, loads);
		assertEquals(0, refreshes);
	}
}
