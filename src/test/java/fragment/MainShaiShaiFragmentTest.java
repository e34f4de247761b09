/*
 * Tests the shaishai tab of MainHomeActivity: its four list WebViews with their URLs, and the
 * bridge object each WebView exposes as "androidjs". The main test signs in an author and posts a
 * show, then signs in a viewer so that later calls act as that viewer. It then calls the bridge
 * commands directly, as page script would, and checks two things each time: the javascript:
 * callback URL loaded back into the page, and the server state read back through FeedControl or
 * ShowControl via Calls.call. Deleting is checked from the author's profile screen after signing
 * back in. The second test covers calls made before anyone signs in, following oneself, a bad show
 * id and empty text.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Calls.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.twohou.com.LoginActivity;
import android.twohou.com.MainHomeActivity;
import android.twohou.com.MainHomeActivityTest;
import android.twohou.com.MoreActionActivity;
import android.twohou.com.ProfileHomeActivity;
import android.twohou.com.R;
import android.twohou.com.ReviewPopActivity;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserInfoBean;
import bean.UserSimpleBean;
import httpcontrol.FeedControl;
import httpcontrol.ShowControl;
import support.Calls;
import support.Session;
import support.Wait;

/** J05: the shaishai tab's four lists, and what the list pages ask through the JS bridge reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class MainShaiShaiFragmentTest {

	private static String url(Activity a, int webView) {
		return Shadows.shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	/**
	 * Returns the object registered on the WebView under "androidjs", so tests can call its
	 * command methods without running any page script.
	 */
	private static AndroidJsCommand bridge(Activity a, int webView) {
		return (AndroidJsCommand) Shadows.shadowOf((WebView) a.findViewById(webView)).getJavascriptInterface("androidjs");
	}

	/**
	 * The list WebViews only exist after the tab switch has run, so the helper waits for the first
	 * of them before returning.
	 */
	private static MainHomeActivity openShaiShai() {
		MainHomeActivity home = MainHomeActivityTest.startHome(true);
		home.findViewById(R.id.main_rbn_shaishai).performClick();
		Wait.until(() -> home.findViewById(R.id.shaishai_latest_webv) != null);
		return home;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listsLoadAndTheirZanReviewFollowShareMoreWork() {
		TwoApplication app = TwoApplication.getInstance();
		// Each signIn makes that user the current one, so after the second call the bridge acts as
		// the viewer while authorUid still names the author.
		UserInfoBean author = Session.signIn("13905000001", "作者五", "secret5");
		int authorUid = author.getUid();
		int showID = Calls.postShow(authorUid, 31.23, 121.47);
		UserInfoBean me = Session.signIn("13905000002", "看客五", "secret5");
		MainHomeActivity home = openShaiShai();
		assertEquals(View.GONE, home.findViewById(R.id.main_top_cover_layout).getVisibility());
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.mRadioGroup_shai_lay);
		String[] titles = home.getResources().getStringArray(R.array.shaishai_nav_menus);
		assertEquals(titles[3], ((TextView) tabs.getChildAt(3)).getText().toString());
		// The latest list is the one shown first, so its URL is set without a tab click; it
		// carries the list type, city, province and the signed-in uid.
		assertTrue(url(home, R.id.shaishai_latest_webv).contains("type=newest&cityid=021&provinceid=15&hostuid=" + me.getUid()));
		tabs.getChildAt(1).performClick();
		assertTrue(url(home, R.id.shaishai_zaned_webv).contains("type=best&cityid=021"));
		tabs.getChildAt(2).performClick();
		assertTrue(url(home, R.id.shaishai_near_webv).contains("type=nearby&cityid=021"));
		// Only the nearby list adds coordinate parameters, starting with x1.
		assertTrue(url(home, R.id.shaishai_near_webv).contains("&x1="));
		tabs.getChildAt(3).performClick();
		assertTrue(url(home, R.id.shaishai_topiclist_webv).contains("topiclist.php?onlylocal=1"));
		// Clicking a tab also marks it selected, which is what this checks for the last one.
		assertTrue(tabs.getChildAt(3).isSelected());

		// zan on the latest list
		bridge(home, R.id.shaishai_latest_webv).command_zan("" + showID);
		// The bridge answers by loading a javascript: URL into the same WebView, so its last
		// loaded URL shows the callback. The arguments are the show id, the state 1 and the
		// viewer's uid.
		Wait.until(() -> url(home, R.id.shaishai_latest_webv).startsWith("javascript:callback_shiftZanStatus_Done(" + showID + ", 1, " + me.getUid()));
		// call runs the control with a handler and gives back the Message it receives; its obj
		// holds the list, so the zan is also confirmed on the server.
		ArrayList<ShowBean> zaned = (ArrayList<ShowBean>) call(h -> new FeedControl(app, h).getMyZanedShowList(me.getUid(), 0, 20, me.getDevice())).obj;
		assertEquals(showID, zaned.get(0).getShowID());
		// tapped twice before the first answer: the answer left over finds nothing to call back (the steps below take it)
		bridge(home, R.id.shaishai_latest_webv).command_zan("" + showID);
		// No assertion follows these two quick calls; the replies are taken by the looper idling
		// in the steps below.
		bridge(home, R.id.shaishai_latest_webv).command_zan("" + showID);

		// review on the best list: the pop-up hands the text back and only the best list posts it
		bridge(home, R.id.shaishai_zaned_webv).command_pinglun("" + showID, "" + authorUid, "0", "");
		// Idling lets the bridge call reach the main thread and start the pop-up, so the next
		// started activity is its intent.
		ShadowLooper.idleMainLooper();
		Intent popIntent = Shadows.shadowOf(home).getNextStartedActivity();
		// The pop-up is built from the captured intent, so it hands its text back to the screen
		// that asked for it.
		ReviewPopActivity pop = Robolectric.buildActivity(ReviewPopActivity.class, popIntent).setup().get();
		((EditText) pop.findViewById(R.id.post_review_input_edt)).setText("真好看");
		pop.findViewById(R.id.post_review_send_txt).performClick();
		assertTrue(pop.isFinishing());
		// The callback arrives on the best list's WebView, which issued the command, and carries
		// the show id first.
		Wait.until(() -> url(home, R.id.shaishai_zaned_webv).startsWith("javascript:callback_pinglun_Done(" + showID));
		// Exactly one entry on the server shows that the text was posted once, by the best list
		// only.
		ArrayList<ReviewBean> reviews = (ArrayList<ReviewBean>) call(h -> new ShowControl(app, h).getShowReviewList(0, showID, 0, "", 20)).obj;
		assertEquals(1, reviews.size());
		assertEquals("真好看", reviews.get(0).getReview());

		// follow from the nearby list
		bridge(home, R.id.shaishai_near_webv).command_focususer("" + authorUid);
		// The follow is confirmed by a toast first; the callback URL is then compared whole
		// against the one AndroidJsCommand builds.
		Wait.until(() -> home.getString(R.string.ui_follow_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(AndroidJsCommand.callBackFollowDone(authorUid, 1), url(home, R.id.shaishai_near_webv));
		ArrayList<UserSimpleBean> follows = (ArrayList<UserSimpleBean>) call(h -> new FeedControl(app, h).getUserFollowList(me.getUid(), me.getUid(), 0, me.getDevice())).obj;
		assertEquals(authorUid, follows.get(0).getUid());
		// the same for a follow tapped twice
		bridge(home, R.id.shaishai_near_webv).command_focususer("" + authorUid);
		// As with zan, these duplicate calls have no assertion; their replies are drained later.
		bridge(home, R.id.shaishai_near_webv).command_focususer("" + authorUid);

		// share and more
		bridge(home, R.id.shaishai_latest_webv).command_share("http://m.showapp.example/s?id=1", "http://img.showapp.example/a.png", "标题", "内容");
		// Share goes through a chooser; its wrapped intent's text is the content, a space, then
		// the link, while the image and title are left out of the text.
		ShadowLooper.idleMainLooper();
		Intent share = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("内容 http://m.showapp.example/s?id=1",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// The arguments here are the show id, two coordinates and a buy link; MoreActionActivity
		// receives a ShowBean for that show under "intentparam".
		bridge(home, R.id.shaishai_latest_webv).command_showmore("" + showID, "121.47", "31.23", "http://buy.example/1");
		ShadowLooper.idleMainLooper();
		Intent more = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActionActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(showID, ((ShowBean) more.getSerializableExtra("intentparam")).getShowID());

		// delete: answered by the author's own list (ProfileShowFragment), after a confirm
		Session.signIn("13905000001", "作者五", "secret5");
		// The profile screen is built after signing back in as the author, so its show list
		// belongs to the author.
		ProfileHomeActivity mine = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		bridge(mine, R.id.pro_my_show_webv).command_deleteshow("" + showID);
		ShadowLooper.idleMainLooper();
		// The delete waits for a confirm dialog; clicking its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> AndroidJsCommand.callBackDeleteDone(showID).equals(url(mine, R.id.pro_my_show_webv)));
		// An empty list for the deleted show means its entries went with it.
		assertTrue(((ArrayList<?>) call(h -> new ShowControl(app, h).getShowReviewList(0, showID, 0, "", 20)).obj).isEmpty());
	}

	@Test
	public void guestsAreSentToLoginEmptyReviewIsRefusedSelfFollowIsRefused() {
		// No signIn has happened yet in this test, so the zan below finds no user and sends the
		// user to LoginActivity.
		MainHomeActivity home = openShaiShai();
		AndroidJsCommand latest = bridge(home, R.id.shaishai_latest_webv);
		latest.command_zan("1");
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		UserInfoBean me = Session.signIn("13905000003", "自己五", "secret5");
		// Following one's own uid only shows the hint_self toast.
		latest.command_focususer("" + me.getUid());
		ShadowLooper.idleMainLooper();
		assertEquals(home.getString(R.string.hint_self), ShadowToast.getTextOfLatestToast());

		// A show id that is not a number starts nothing.
		latest.command_pinglun("x", "1", "0", "");
		ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		// A non-zero third argument together with a name makes the pop-up's hint read as a reply
		// to that name.
		latest.command_pinglun("1", "1", "7", "小明");
		ShadowLooper.idleMainLooper();
		ReviewPopActivity pop = Robolectric.buildActivity(ReviewPopActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
		EditText input = (EditText) pop.findViewById(R.id.post_review_input_edt);
		assertEquals(pop.getString(R.string.post_rev_reply, "小明"), input.getHint().toString());
		// Sending empty text swaps the hint for hint_no_input and leaves the pop-up open.
		pop.findViewById(R.id.post_review_send_txt).performClick();
		assertEquals(pop.getString(R.string.hint_no_input), input.getHint().toString());
		assertFalse(pop.isFinishing());
	}
}
