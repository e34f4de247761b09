/*
 * Drives the profile screen first signed in, then signed out. countsAndTabs builds server state
 * through direct control calls before it opens the activity: a follow, a show with six comments,
 * and a zan. It then checks the counts, the WebViews and the list tabs in tab order. The WebView
 * pages are driven through the JavaScript bridge object, and results are read back from the last
 * URL each WebView loaded. signedOutThenBroadcasts starts with no session and then sends two
 * broadcasts.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static support.Calls.call;

import android.content.Intent;
import android.os.Looper;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bean.UserInfoBean;
import bean.UserSimpleBean;
import httpcontrol.FeedControl;
import httpcontrol.ShowControl;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ProfileHomeActivityTest {

	/**
	 * Makes uid follow objUid through FeedControl and fails the test unless the handler message's
	 * what is 552.
	 */
	static void follow(int uid, int objUid) {
		TwoApplication app = TwoApplication.getInstance();
		assertEquals(552, call(h -> new FeedControl(app, h).doFollow(uid, objUid, "", app.getDevice())).what);
	}

	/**
	 * Returns the object the screen registered on this WebView under the JavaScript name
	 * androidjs, so the test can call its methods as the page script would.
	 */
	static AndroidJsCommand bridge(WebView page) {
		return (AndroidJsCommand) Shadows.shadowOf(page).getJavascriptInterface("androidjs");
	}

	/** Waits for rows to come; returns their number. fixed: header/footer rows of the list. */
	static int rows(AdapterView<?> list, int fixed) {
		// The adapter may be set and filled after setup, so this polls until it exists and holds
		// more than the fixed rows; for an XListView with header and footer, a count of 3 gives 1.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > fixed);
		return list.getAdapter().getCount() - fixed;
	}

	/** J13: counts from getMyProfile and the four tabs with my shows, reviewed, zaned and follow feed. */
	@Test
	public void countsAndTabs() {
		// The fan signs in first and me signs in last, so the session left for the profile screen
		// is me's. Following the fan to me should then show one fan and no follows.
		int fan = Session.signIn("13900013102", "粉丝甲", "secret32").getUid();
		UserInfoBean me = Session.signIn("13900013101", "我的甲", "secret31");
		follow(fan, me.getUid());
		// The show belongs to the fan. Me posts six comments on it and zans it once, which is the
		// data the commented and zaned tabs list.
		int show = Calls.postShow(fan, 31.24, 121.49);
		TwoApplication app = TwoApplication.getInstance();
		for (int i = 1; i <= 6; i++) {
			String text = "好看" + i;
			assertEquals(531, call(h -> new ShowControl(app, h).postShowReview(me.getUid(), "", show, text, 0, "",
					app.getDevice())).what);
		}
		assertEquals(537, call(h -> new ShowControl(app, h).zanAction(me.getUid(), show, 1, "", app.getDevice(),
				1)).what);
		app.setScreenWidth(480);

		ProfileHomeActivity act = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		TextView txtFans = act.findViewById(R.id.profile_txt_fans);
		// Counts arrive from the server after setup, so the test waits for the fans text rather
		// than reading it at once.
		Wait.until(() -> txtFans.getText().toString().equals(act.getString(R.string.ui_fans, 1)));
		assertEquals(act.getString(R.string.ui_follow, 0), ((TextView) act.findViewById(R.id.profile_txt_follow)).getText());
		assertEquals("我的甲", ((TextView) act.findViewById(R.id.profile_nickname)).getText());
		// The fetched profile is also written back to the app's user info, not only to the views.
		assertEquals(1, app.getUserInfo().getDataBean().getFansNum());
		assertEquals(View.GONE, act.findViewById(R.id.profile_offline_mask).getVisibility());

		WebView shows = act.findViewById(R.id.pro_my_show_webv);
		assertTrue(Shadows.shadowOf(shows).getLastLoadedUrl().contains("type=user&uid=" + me.getUid()));
		// zan tapped twice before the first answer: one answer calls back, the one left over is let go
		bridge(shows).command_zan("" + show);
		bridge(shows).command_zan("" + show);
		// The bridge answers the page by loading a javascript: URL, so the last loaded URL shows
		// the zan callback ran.
		Wait.until(() -> Shadows.shadowOf(shows).getLastLoadedUrl().startsWith("javascript:callback_shiftZanStatus_Done"));
		ViewGroup tabs = act.findViewById(R.id.mProfileRadioGroup_lay);
		assertEquals(4, tabs.getChildCount());
		tabs.getChildAt(1).performClick();
		AdapterView<?> reviewed = act.findViewById(R.id.pro_review_listview);
		assertEquals(1, rows(reviewed, 2)); // XListView: header, footer
		// the show came with six reviews: five are listed, and the link leads to all of them
		View row = reviewed.getAdapter().getView(1, null, reviewed);
		assertEquals(5, ((ViewGroup) row.findViewById(R.id.item_rev_sub_lay_usrhome)).getChildCount());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_rev_more_revs_usrhome).getVisibility());
		// scrolled to the bottom of the only page and stopped there: no more is asked for
		AbsListView list = (AbsListView) reviewed;
		// The list is scrolled and the idle state is then reported to its listener directly;
		// idling the main looper for a second runs whatever that posts.
		list.scrollListBy(1000);
		Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		call(h -> new FeedControl(app, h).getMyReviewShowList(me.getUid(), 0, 20, app.getDevice())); // after any asked above
		assertNotEquals(act.getString(R.string.hint_nomore), ShadowToast.getTextOfLatestToast());
		tabs.getChildAt(2).performClick();
		AdapterView<?> zaned = act.findViewById(R.id.pro_gridview_zaned);
		assertEquals(1, rows(zaned, 0));
		zaned.performItemClick(zaned.getChildAt(0), 0, 0);
		// Tapping the zaned cell starts ShowDetailActivity with a URL that ends in the show id.
		Intent detail = Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("intentparam").endsWith("showid=" + show));
		tabs.getChildAt(3).performClick();
		WebView feed = act.findViewById(R.id.profile_followed_webv);
		// The followed tab's page may load after the click returns, so the URL is waited for.
		Wait.until(() -> Shadows.shadowOf(feed).getLastLoadedUrl() != null);
		assertTrue(Shadows.shadowOf(feed).getLastLoadedUrl().contains("type=followed&uid=" + me.getUid()));
		bridge(feed).command_focususer("" + fan);
		// The expected URL comes from AndroidJsCommand.callBackFollowDone itself, so the check
		// does not copy its format.
		Wait.until(() -> AndroidJsCommand.callBackFollowDone(fan, 1).equals(Shadows.shadowOf(feed).getLastLoadedUrl()));

		txtFans.performClick();
		// Tapping the fans count opens UserFansActivity for me's uid. With zero follows, the
		// follow count shows the no-follow toast instead of opening a list.
		Intent fans = Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(me.getUid(), ((UserSimpleBean) fans.getSerializableExtra("intentparam")).getUid());
		act.findViewById(R.id.profile_txt_follow).performClick();
		assertEquals(act.getString(R.string.hint_no_follow), ShadowToast.getTextOfLatestToast());
	}

	/** J13 branches: signed out the mask leads to login; the login broadcast hides it, sign-off closes the screen. */
	@Test
	public void signedOutThenBroadcasts() {
		ProfileHomeActivity act = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		View mask = act.findViewById(R.id.profile_offline_mask);
		// No sign-in happens in this test, so the screen starts with the mask shown and a tap on
		// the fans count leads to LoginActivity.
		assertEquals(View.VISIBLE, mask.getVisibility());
		act.findViewById(R.id.profile_txt_fans).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(act).getNextStartedActivity().getComponent()
				.getClassName());
		act.sendBroadcast(new Intent("14121221"));
		// Broadcasts reach the screen's receiver only when the main looper runs, so the looper is
		// idled after each send.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mask.getVisibility());
		act.sendBroadcast(new Intent("14121232"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
