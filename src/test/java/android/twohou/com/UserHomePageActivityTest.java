package android.twohou.com;

import static android.twohou.com.ProfileHomeActivityTest.rows;
import static android.twohou.com.UserFansActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static support.Calls.call;

import android.content.Intent;
import android.os.SystemClock;
import android.twohou.com.base.TwoApplication;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import httpcontrol.FeedControl;
import httpcontrol.ShowControl;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {

	/** J15: her info and counts, her shows / reviewed / zaned tabs, and I follow her. */
	@Test
	public void herPageAndFollow() {
		TwoApplication app = TwoApplication.getInstance();
		int her = Session.signIn("13900015101", "她丁", "secret61").getUid();
		int show = Calls.postShow(her, 31.24, 121.49);
		assertEquals(531, call(h -> new ShowControl(app, h).postShowReview(her, "", show, "不错", 0, "",
				app.getDevice())).what);
		assertEquals(537, call(h -> new ShowControl(app, h).zanAction(her, show, 1, "", app.getDevice(), 1)).what);
		int me = Session.signIn("13900015102", "我丁", "secret62").getUid();
		app.setScreenWidth(480);

		// as URLRouter opens it: uid only, empty nickname
		Intent intent = new Intent().putExtra("intentparam", user(her, ""));
		ActivityController<UserHomePageActivity> page = Robolectric.buildActivity(UserHomePageActivity.class, intent);
		UserHomePageActivity act = page.setup().get();
		TextView title = act.findViewById(R.id.user_home_title);
		Wait.until(() -> title.getText().toString().equals("她丁"));
		TextView fans = act.findViewById(R.id.userhome_fansnum_txt);
		assertEquals("0", fans.getText().toString());
		TextView btn = act.findViewById(R.id.userhome_add_follow_txt);
		assertEquals(act.getString(R.string.pro_follow_add), btn.getText().toString());
		assertEquals(1, rows(act.findViewById(R.id.gridview_userhome), 0));

		// another user's page opened from hers and closed again (Android resumes hers before destroying it)
		page.pause();
		ActivityController<UserHomePageActivity> inner = Robolectric.buildActivity(UserHomePageActivity.class,
				new Intent().putExtra("intentparam", user(me, ""))).setup();
		inner.pause();
		page.resume();
		inner.stop().destroy();
		btn.performClick();
		Wait.until(() -> fans.getText().toString().equals("1"));
		assertEquals(act.getString(R.string.ui_follow_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(act.getString(R.string.ui_followed), btn.getText().toString());

		ViewGroup tabs = act.findViewById(R.id.mUserHomeRadioGroup_lay);
		tabs.getChildAt(2).performClick();
		assertEquals(1, rows(act.findViewById(R.id.gridview_user_zaned), 0));
		tabs.getChildAt(1).performClick();
		AbsListView reved = act.findViewById(R.id.user_reved_listview);
		assertEquals(1, rows(reved, 2));
		// scrolled to the bottom of the only page and stopped there: no more is asked for
		reved.scrollListBy(1000);
		Shadows.shadowOf(reved).getOnScrollListener().onScrollStateChanged(reved, OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		call(h -> new FeedControl(app, h).getUserReviewShowList(her, 0, 20, app.getDevice())); // after any asked above
		assertNotEquals(act.getString(R.string.hint_nomore), ShadowToast.getTextOfLatestToast());
		reved.scrollListBy(-1000);

		act.findViewById(R.id.userhome_lay_left).performClick();
		Intent next = Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(UserFansActivity.class.getName(), next.getComponent().getClassName());

		// both lists pulled to refresh, and the page left within the second their refresh waits
		pull(reved);
		pull(act.findViewById(R.id.user_zaned_listview));
		page.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Drags down from the top of a list and lets go, as pulling it to refresh does. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 1600 }, { MotionEvent.ACTION_UP, 1600 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** J15 branches: following needs a login, and nobody can follow himself. */
	@Test
	public void followNeedsLoginAndOther() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(UserHomePageActivity.class, new Intent()).setup().get().isFinishing());
		int me = Session.signIn("13900015201", "我戊", "secret71").getUid();
		TwoApplication app = TwoApplication.getInstance();
		Intent intent = new Intent().putExtra("intentparam", user(me, "我戊"));
		UserHomePageActivity act = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
		act.findViewById(R.id.userhome_add_follow_txt).performClick();
		assertEquals(act.getString(R.string.hint_self), ShadowToast.getTextOfLatestToast());

		app.setUid(0); // signed off
		act.findViewById(R.id.userhome_add_follow_txt).performClick();
		assertEquals(act.getString(R.string.hint_login_need), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(act).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
