package android.twohou.com;

import static android.twohou.com.ProfileHomeActivityTest.rows;
import static android.twohou.com.UserFansActivityTest.user;
import static org.junit.Assert.assertEquals;
import static support.Calls.call;

import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
		assertEquals(1, rows(act.findViewById(R.id.user_reved_listview), 2));

		act.findViewById(R.id.userhome_lay_left).performClick();
		Intent next = Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(UserFansActivity.class.getName(), next.getComponent().getClassName());
	}

	/** J15 branches: following needs a login, and nobody can follow himself. */
	@Test
	public void followNeedsLoginAndOther() {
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
