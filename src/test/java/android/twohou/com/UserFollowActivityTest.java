/*
 * Tests viewing another user's follow list and unfollowing from it. The users "她丙" and "我丙" both
 * follow "明星丙". The list of "她丙" is opened while "我丙", signed in last, is the viewer. The row's
 * button is labelled from R.array.feed_follow_list according to the viewer's own relation to the
 * star. After it is pressed, the server's fans list of the star is polled until a single follower
 * remains.
 */
package android.twohou.com;

import static android.twohou.com.ProfileHomeActivityTest.follow;
import static android.twohou.com.ProfileHomeActivityTest.rows;
import static android.twohou.com.UserFansActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Calls.call;

import android.content.Intent;
import android.os.Message;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import httpcontrol.FeedControl;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserFollowActivityTest {

	/** J14: another user's follow list; I unfollow one of them with the row button (the server then drops it). */
	@Test
	public void unfollowFromTheirList() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(UserFollowActivity.class, new Intent()).setup().get().isFinishing());
		int star = Session.signIn("13900014201", "明星丙", "secret51").getUid();
		int her = Session.signIn("13900014202", "她丙", "secret52").getUid();
		follow(her, star);
		int me = Session.signIn("13900014203", "我丙", "secret53").getUid();
		follow(me, star);
		Intent intent = new Intent().putExtra("intentparam", user(her, "她丙"));
		UserFollowActivity act = Robolectric.buildActivity(UserFollowActivity.class, intent).setup().get();
		assertEquals(act.getString(R.string.ui_them_follow),
				((TextView) act.findViewById(R.id.userfollow_top_title)).getText());
		ListView list = act.findViewById(R.id.userfollowed_listview);
		assertEquals(1, rows(list, 2));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("明星丙", ((TextView) row.findViewById(R.id.item_followfan_name_txt)).getText());
		TextView btn = row.findViewById(R.id.item_follow_action_txt);
		String[] titles = act.getResources().getStringArray(R.array.feed_follow_list);
		// titles[0] marks a user the viewer follows. titles[1], checked after the click, marks one
		// the viewer no longer follows.
		assertEquals(titles[0], btn.getText()); // I follow the star too

		btn.performClick();
		TwoApplication app = TwoApplication.getInstance();
		Wait.until(() -> {
			// The star's fans list, read as me, shrinks from 2 to 1 once the server has stored the
			// unfollow.
			Message m = call(h -> new FeedControl(app, h).getUserFansList(me, star, 0, app.getDevice()));
			return ((ArrayList<?>) m.obj).size() == 1; // only she still follows the star
		});
		// The row is fetched again from the adapter to read its updated label.
		row = list.getAdapter().getView(1, null, list);
		assertEquals(titles[1], ((TextView) row.findViewById(R.id.item_follow_action_txt)).getText());
	}
}
