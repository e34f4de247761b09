package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import bean.ShowBean;
import bean.UserInfoBean;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailActivityTest {
	/**
	 * These three are set by open() and reused by every helper.
	 */
	private ShowDetailActivity a;
	private ShadowWebView web;
	private AndroidJsCommand js;

	private void open(int showID) {
		a = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent().putExtra("intentparam", "twohou://view?showid=" + showID)).setup().get();
		web = shadowOf((WebView) a.findViewById(R.id.showsole_webv));
		// A null here would mean the screen registered no interface under this name.
		js = (AndroidJsCommand) web.getJavascriptInterface("androidjs");
	}

	/** The page hands the show over as its script does after loading. */
	private void pageInfo(int showID, int authorUid, String buyUrl) {
		// A buyUrl gives a tag of type 7 carrying the link, while null gives type 1. String
		// concatenation then puts the text null in the tag field, e.g. pageInfo(5, 9, null) sends
		// "tags":[{"tagid":0,"type":1,"tag":"null"}].
		js.command_sendPageInfo2App("{\"return\":{\"showid\":" + showID + ",\"uid\":" + authorUid
				+ ",\"nickname\":\"晒客\",\"zaned\":0,\"relation\":0,\"tags\":[{\"tagid\":0,\"type\":"
				+ (buyUrl == null ? 1 : 7) + ",\"tag\":\"" + buyUrl + "\"}]}}");
		// Idled so that work the screen posts to the main looper in answer runs before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		// Idling after each click runs posted UI work before the test looks at the screen.
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void reviewZanFollowShareMapAndBuy() throws Exception {
		UserInfoBean author = Session.signIn("13907160001", "详情作者", "pw1234");
		int showID = Calls.postShow(author.getUid(), 31.23, 121.47);
		int authorUid = author.getUid();
		UserInfoBean me = Session.signIn("13907160002", "看客乙", "pw1234");
		open(showID);
		// The page URL carries the show id and the viewer's uid, not the author's.
		assertEquals("http://m.showshare.example/share/view?showid=" + showID + "&hostuid=" + me.getUid(),
				web.getLastLoadedUrl());
		pageInfo(showID, authorUid, "http://shop.example/item/1");
		// The author label comes from the nickname in the page info.
		assertEquals("晒客", text(R.id.showsole_author));

		click(R.id.showsole_review_txt);
		((EditText) a.findViewById(R.id.post_review_input_edt)).setText("好看");
		click(R.id.post_review_send_txt);
		// The app tells the page that the review is posted through callback_pinglun_Done, whose
		// first argument is the show id.
		Wait.until(() -> web.getLastLoadedUrl().startsWith("javascript:callback_pinglun_Done(" + showID));
		assertEquals("好看", ShowData.reviews(showID).get(0).getReview());
		// After sending, the review panel is hidden.
		assertFalse(a.findViewById(R.id.show_sole_review_lay).isShown());

		// a reply to someone on the page names them to the page
		js.command_pinglun("" + showID, "" + authorUid, "" + authorUid, "详情作者");
		ShadowLooper.idleMainLooper();
		((EditText) a.findViewById(R.id.post_review_input_edt)).setText("回你");
		click(R.id.post_review_send_txt);
		// A reply passes the replied-to name and the text as the last two callback arguments.
		Wait.until(() -> web.getLastLoadedUrl().endsWith("'详情作者', '回你')"));

		click(R.id.showsole_zan_txt);
		Wait.until(() -> a.getString(R.string.pro_zan).equals(text(R.id.showsole_zan_txt)));
		// The callback's second argument, 1, is the new zan state.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:callback_shiftZanStatus_Done(" + showID + ", 1,"));

		click(R.id.showsole_actions);
		click(R.id.showsole_panel_follow);
		Wait.until(() -> a.getString(R.string.ui_followed).equals(text(R.id.showsole_panel_follow)));
		// The follow callback carries the author's uid and '1' as a quoted string.
		assertEquals("javascript:callback_focusUser_Done(" + authorUid + ", '1')", web.getLastLoadedUrl());

		click(R.id.showsole_share_txt);
		// Sharing goes through a chooser, and the real share Intent is its EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("showid=" + showID));

		click(R.id.showsole_actions);
		click(R.id.showsole_panel_map);
		// The map action does not open the map itself; it asks the page, which answers through
		// command_showmap.
		assertEquals("javascript:apprequest_showMap()", web.getLastLoadedUrl());
		// The arguments are show id, longitude and latitude, matching the show posted at 31.23,
		// 121.47.
		js.command_showmap("" + showID, "121.47", "31.23");
		ShadowLooper.idleMainLooper();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapAdapterViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.23, ((ShowBean) map.getSerializableExtra("intentparam")).getLat(), 1e-9);

		click(R.id.showsole_buy_txt);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(TwoHouBrowserActivity.class.getName(), buy.getComponent().getClassName());
		// The buy link is the tag URL from the page info, opened in the in-app browser.
		assertEquals("http://shop.example/item/1", buy.getStringExtra("intentparam"));
	}

	@Test
	public void refusesEmptyReviewOwnFollowAndAsksGuestsToLogIn() throws Exception {
		UserInfoBean author = Session.signIn("13907160003", "详情作者二", "pw1234");
		// Only the author signs in, so the viewer here is the author.
		int showID = Calls.postShow(author.getUid(), 31.2, 121.4);
		open(showID);
		// An empty page info leaves the screen without a show.
		js.command_sendPageInfo2App("");
		ShadowLooper.idleMainLooper();
		click(R.id.showsole_review_txt);
		click(R.id.post_review_send_txt);
		// Empty input is refused before the show is checked.
		assertEquals(a.getString(R.string.hint_no_input), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.post_review_input_edt)).setText("先评论");
		click(R.id.post_review_send_txt);
		// With text but no show info, the post is refused with hint_no_show.
		assertEquals(a.getString(R.string.hint_no_show), ShadowToast.getTextOfLatestToast());

		pageInfo(showID, author.getUid(), null);
		// Without a type-7 tag, the buy button is disabled.
		assertFalse(a.findViewById(R.id.showsole_buy_txt).isEnabled());
		click(R.id.showsole_panel_follow);
		// Following oneself is refused.
		assertEquals(a.getString(R.string.hint_self), ShadowToast.getTextOfLatestToast());

		// Setting the cached uid to 0 signs the screen out without building a new activity.
		TwoApplication.getInstance().getUserInfo().setUid(0);
		click(R.id.showsole_zan_txt);
		assertEquals(a.getString(R.string.hint_login_need), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
