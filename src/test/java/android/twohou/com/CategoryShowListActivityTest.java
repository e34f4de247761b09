/*
 * Exercises CategoryShowListActivity through the JavaScript interface its web page calls. It
 * covers a review reply, a like, a follow, sharing, the more-actions screen, the guest and
 * bad-input paths that end in a toast, and repeated taps on send and like. Each command is
 * followed by idling the main looper or by waiting for the activity to answer the page with a
 * javascript: callback URL, where results are checked.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import bean.ReviewBean;
import bean.UserInfoBean;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class CategoryShowListActivityTest {
	private static final String URL = "http://m.app.example/share/showlist.php?type=category&cityid=021&provinceid=15&categoryid=4";
	private CategoryShowListActivity a;
	private ShadowWebView web;
	private AndroidJsCommand js;

	/**
	 * The web view must expose an object named androidjs; the a, web and js fields set here serve
	 * every later step of the test.
	 */
	private void open() {
		a = Robolectric.buildActivity(CategoryShowListActivity.class, new Intent().putExtra("intentparam", URL))
				.setup().get();
		web = shadowOf((WebView) a.findViewById(R.id.category_webview));
		js = (AndroidJsCommand) web.getJavascriptInterface("androidjs");
	}

	private void send(String review) {
		((EditText) a.findViewById(R.id.post_review_input_edt)).setText(review);
		a.findViewById(R.id.post_review_send_txt).performClick();
	}

	@Test
	public void reviewZanFollowShareFromThePage() throws Exception {
		// The second sign-in leaves the viewer as current user; the author only posts the show.
		UserInfoBean author = Session.signIn("13907160201", "分类晒客", "pw1234");
		int showID = Calls.postShow(author.getUid(), 31.2, 121.4);
		int authorUid = author.getUid();
		UserInfoBean me = Session.signIn("13907160202", "分类看客", "pw1234");
		open();
		// The activity appends the viewer's uid as hostuid to the URL passed in the intent.
		assertEquals(URL + "&hostuid=" + me.getUid(), web.getLastLoadedUrl());

		js.command_pinglun("" + showID, "" + authorUid, "" + authorUid, "分类晒客");
		ShadowLooper.idleMainLooper();
		EditText edt = a.findViewById(R.id.post_review_input_edt);
		// The reply target's name, the last argument, ends up in the input's hint.
		assertEquals(a.getString(R.string.post_rev_reply, "分类晒客"), edt.getHint().toString());
		send("同款");
		// The callback is loaded only after the review is posted, so the stored review and the
		// hidden input layout can be checked after it.
		Wait.until(() -> web.getLastLoadedUrl().startsWith("javascript:callback_pinglun_Done(" + showID));
		ReviewBean posted = ShowData.reviews(showID).get(0);
		assertEquals("同款", posted.getReview());
		assertEquals(View.GONE, a.findViewById(R.id.category_review_lay).getVisibility());

		js.command_zan("" + showID);
		// The like callback carries the show id, the new state 1 and the viewer's uid.
		Wait.until(() -> web.getLastLoadedUrl().startsWith("javascript:callback_shiftZanStatus_Done(" + showID + ", 1, " + me.getUid()));

		js.command_focususer("" + authorUid);
		Wait.until(() -> web.getLastLoadedUrl().equals("javascript:callback_focusUser_Done(" + authorUid + ", '1')"));
		assertEquals(a.getString(R.string.ui_follow_ok), ShadowToast.getTextOfLatestToast());

		js.command_share("http://m.app.example/share/view.php?showid=" + showID, "", "标题", "内容");
		ShadowLooper.idleMainLooper();
		// The share goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT;
		// its text is the content, a space, then the link.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("内容 http://m.app.example/share/view.php?showid=" + showID, share.getStringExtra(Intent.EXTRA_TEXT));
		a.findViewById(R.id.category_share_img).performClick();
		share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share icon shares the page itself, whose URL ends with the hostuid parameter.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL + "&hostuid=" + me.getUid()));

		js.command_showmore("" + showID, "121.4", "31.2", "");
		ShadowLooper.idleMainLooper();
		assertEquals(MoreActionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyReviewSelfFollowAndGuest() throws Exception {
		UserInfoBean me = Session.signIn("13907160203", "分类自己", "pw1234");
		open();
		js.command_pinglun("3", "" + me.getUid(), "0", "");
		ShadowLooper.idleMainLooper();
		// Two spaces count as no input and give the hint_no_input toast.
		send("  ");
		assertEquals(a.getString(R.string.hint_no_input), ShadowToast.getTextOfLatestToast());
		// Following oneself is refused with a toast.
		js.command_focususer("" + me.getUid());
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.hint_self), ShadowToast.getTextOfLatestToast());

		// With uid 0 the user counts as not signed in, so a like shows a toast and opens
		// LoginActivity.
		TwoApplication.getInstance().getUserInfo().setUid(0);
		js.command_zan("3");
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.hint_login_need), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Idles the looper a while, so the replies to both taps of a double tap arrive. */
	private static void settle() {
		// The end time is fixed before polling begins, so the wait lasts at least 500 ms of wall
		// time.
		long end = System.currentTimeMillis() + 500;
		Wait.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void doubleTapsOnSendAndZan() throws Exception {
		UserInfoBean me = Session.signIn("13907160204", "分类连点", "pw1234");
		int showID = Calls.postShow(me.getUid(), 31.2, 121.4);
		open();
		js.command_pinglun("" + showID, "" + me.getUid(), "0", "");
		ShadowLooper.idleMainLooper();
		// Sent twice in a row; the test only requires that a callback arrives and that nothing
		// throws while both replies are handled.
		send("连点");
		send("连点");
		Wait.until(() -> web.getLastLoadedUrl().startsWith("javascript:callback_pinglun_Done(" + showID));
		settle();
		js.command_zan("" + showID);
		// Liked twice in a row, under the same requirement as the double send above.
		js.command_zan("" + showID);
		Wait.until(() -> web.getLastLoadedUrl().startsWith("javascript:callback_shiftZanStatus_Done(" + showID + ", 1, "));
		settle();
	}
}
