/*
 * Tests the fans list screen. Two users sign in and the first follows the second. The second
 * user's fans list is then opened with a UserSimpleBean in "intentparam". The test checks the
 * fan's name and the label on the row's follow button, then presses it to follow back. It confirms
 * through FeedControl that the server holds the new follow, and finally opens the fan's home page
 * by clicking the row.
 */
package android.twohou.com;

import static android.twohou.com.ProfileHomeActivityTest.follow;
import static android.twohou.com.ProfileHomeActivityTest.rows;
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
import org.robolectric.Shadows;

import bean.UserSimpleBean;
import httpcontrol.FeedControl;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserFansActivityTest {

	/**
	 * Builds the bean that the list and home screens take from "intentparam", filled with only a
	 * uid and a nickname. The other user tests reuse it.
	 */
	static UserSimpleBean user(int uid, String nickname) {
		UserSimpleBean u = new UserSimpleBean();
		u.setUid(uid);
		u.setNickname(nickname);
		return u;
	}

	/** J14: my fans, follow one back with the row button (the server then holds it), open a fan's page. */
	@Test
	public void followBackAFan() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(UserFansActivity.class, new Intent()).setup().get().isFinishing());
		// me signs in last and owns the list, so the list is viewed by its owner and the
		// follow-back is made as that user.
		int fan = Session.signIn("13900014101", "粉丝乙", "secret41").getUid();
		int me = Session.signIn("13900014102", "主人乙", "secret42").getUid();
		follow(fan, me);
		Intent intent = new Intent().putExtra("intentparam", user(me, "主人乙"));
		UserFansActivity act = Robolectric.buildActivity(UserFansActivity.class, intent).setup().get();
		assertEquals(act.getString(R.string.ui_me_fans), ((TextView) act.findViewById(R.id.user_fans_top_title)).getText());
		ListView list = act.findViewById(R.id.user_fans_listview);
		assertEquals(1, rows(list, 2));
		// The fan's row is at adapter position 1, after the item at position 0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("粉丝乙", ((TextView) row.findViewById(R.id.item_followfan_name_txt)).getText());
		TextView btn = row.findViewById(R.id.item_follow_action_txt);
		String[] titles = act.getResources().getStringArray(R.array.feed_fans_list);
		// titles[1] shows the fan is not followed back yet. After the click the label must read
		// titles[0].
		assertEquals(titles[1], btn.getText());

		btn.performClick();
		TwoApplication app = TwoApplication.getInstance();
		// Polls the server until me's follow list holds one user, which shows the button's follow
		// request reached it.
		Wait.until(() -> {
			Message m = call(h -> new FeedControl(app, h).getUserFollowList(me, me, 0, app.getDevice()));
			return ((ArrayList<?>) m.obj).size() == 1;
		});
		// The row is fetched again from the adapter to read the button label after the refresh.
		row = list.getAdapter().getView(1, null, list);
		assertEquals(titles[0], ((TextView) row.findViewById(R.id.item_follow_action_txt)).getText());

		// Clicking row 1 must open UserHomePageActivity with the fan's UserSimpleBean.
		Shadows.shadowOf(list).performItemClick(1);
		Intent page = Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(fan, ((UserSimpleBean) page.getSerializableExtra("intentparam")).getUid());
	}
}
