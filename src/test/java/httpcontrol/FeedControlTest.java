/*
 * Checks FeedControl's follow, fans, search, per-user show list and delete requests against the
 * local server. Each test signs users in through Session, calls one control method, then reads
 * that call's reply with replies.next, which also asserts the message code. Replies queue in call
 * order, so each request must be followed by exactly one next before the next request, or later
 * checks read the wrong message. State carries through a test: a follow made early decides what
 * the lists and the search return further on.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.ShowBean;
import bean.UserSimpleBean;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Calls;
import support.Session;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class FeedControlTest {
	private static final String DEV = "dev-feed";
	private Replies replies;
	private FeedControl control;

	/**
	 * Runs before each test: Backend.start starts the server only once per JVM but remounts the
	 * emulated SD card each time, and a fresh Replies keeps a message left over from one test from
	 * being read by the next.
	 */
	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new FeedControl(TwoApplication.getInstance(), replies.handler);
	}

	@Test
	public void followTogglesAndFillsBothLists() {
		int me = Session.signIn("13910030201", "关注一号", "secret").getUid();
		int star = Session.signIn("13910030202", "被关注一号", "secret").getUid();
		// The first doFollow on a pair that does not yet follow replies FOLLOW_ACTION_OK with 1;
		// the same call repeated later replies 0, so it works as a toggle.
		control.doFollow(me, star, "关注一号", DEV);
		assertEquals(1, replies.next(MsgCode.FOLLOW_ACTION_OK));

		// Viewer and list owner are both me here, so this reads me's own follow list, started from
		// 0.
		control.getUserFollowList(me, me, 0, DEV);
		List<UserSimpleBean> follows = (List<UserSimpleBean>) replies.next(MsgCode.GET_FOLLOW_LIST_OK);
		assertEquals(1, follows.size());
		assertEquals(star, follows.get(0).getUid());
		assertEquals("被关注一号", follows.get(0).getNickname());
		// Relation differs by side of the same one-way follow: 1 on me's follow list, 0 on star's
		// fans list.
		assertEquals(1, follows.get(0).getRelation());
		assertTrue(follows.get(0).getId() > 0);
		control.getUserFansList(star, star, 0, DEV);
		List<UserSimpleBean> fans = (List<UserSimpleBean>) replies.next(MsgCode.GET_FANS_LIST_OK);
		assertEquals(1, fans.size());
		assertEquals(me, fans.get(0).getUid());
		assertEquals(0, fans.get(0).getRelation());

		// A nickname prefix finds star; this reply uses the GET_FOLLOW_LIST_OK code, and relation
		// is still 1 because me follows star at this point.
		control.getSearchingNickName(me, "被关注一", DEV, 2);
		List<UserSimpleBean> found = (List<UserSimpleBean>) replies.next(MsgCode.GET_FOLLOW_LIST_OK);
		assertEquals(star, found.get(0).getUid());
		assertEquals(1, found.get(0).getRelation());

		// The second doFollow on the same pair undoes the follow: the reply is 0 and star's fans
		// list comes back empty.
		control.doFollow(me, star, "关注一号", DEV);
		assertEquals(0, replies.next(MsgCode.FOLLOW_ACTION_OK));
		control.getUserFansList(star, star, 0, DEV);
		assertTrue(((List<UserSimpleBean>) replies.next(MsgCode.GET_FANS_LIST_OK)).isEmpty());

		// Refused follows reply FOLLOW_ACTION_ERROR with the server's code as obj: FC003 when
		// following oneself, UC012 for an unknown uid such as 999999.
		control.doFollow(me, me, "关注一号", DEV);
		assertEquals("FC003", replies.next(MsgCode.FOLLOW_ACTION_ERROR));
		control.doFollow(me, 999999, "关注一号", DEV);
		assertEquals("UC012", replies.next(MsgCode.FOLLOW_ACTION_ERROR));
	}

	@Test
	public void userShowListsAndDelete() {
		int author = Session.signIn("13910030203", "晒单人一号", "secret").getUid();
		int fan = Session.signIn("13910030204", "看客一号", "secret").getUid();
		// The fan zans and reviews the show through a ShowControl built on the same handler, so
		// its replies join the same queue and are read in order.
		int showID = Calls.postShow(author, 31.238068, 121.501654, Calls.tag(4, 0, "说说"));
		ShowControl shows = new ShowControl(TwoApplication.getInstance(), replies.handler);
		shows.zanAction(fan, showID, 1, "看客一号", DEV, 0);
		// These replies are read only to keep the queue in step; their values are checked in
		// ShowControlTest.
		replies.next(MsgCode.ZAN_STATUS_OK);
		shows.postShowReview(fan, "看客一号", showID, "不错", 0, "", DEV);
		replies.next(MsgCode.POST_NEW_SHOW_REVIEW_OK);

		// The same show must appear in the author's own list and in each of the fan's zanned and
		// reviewed lists, each read under its own success code.
		control.getUserHomeShowList(author, 0, 21, DEV);
		List<ShowBean> posted = (List<ShowBean>) replies.next(MsgCode.GET_USER_SHOW_LIST_OK);
		assertEquals(1, posted.size());
		assertEquals(showID, posted.get(0).getShowID());
		control.getUserZanedShowList(fan, 0, 21, DEV);
		List<ShowBean> zaned = (List<ShowBean>) replies.next(MsgCode.GET_USER_ZANED_SHOW_OK);
		assertEquals(showID, zaned.get(0).getShowID());
		assertTrue(zaned.get(0).getCover().endsWith("!img9"));
		control.getMyZanedShowList(fan, 0, 21, DEV);
		assertEquals(showID, ((List<ShowBean>) replies.next(MsgCode.GET_MY_ZANED_SHOW_LIST_OK)).get(0).getShowID());
		control.getUserReviewShowList(fan, 0, 20, DEV);
		List<ShowBean> reviewed = (List<ShowBean>) replies.next(MsgCode.GET_USER_REVIEWED_SHOW_OK);
		assertEquals(showID, reviewed.get(0).getShowID());
		assertEquals("不错", reviewed.get(0).getReviewList().get(0).getReview());
		control.getMyReviewShowList(fan, 0, 20, DEV);
		assertEquals(showID, ((List<ShowBean>) replies.next(MsgCode.GET_MY_REVIEWED_SHOW_OK)).get(0).getShowID());

		// Only the author may delete: the fan's attempt yields SC016, and after the author's
		// delete the show is gone from the author's list and from the fan's zanned list.
		control.deleteSelfShow(fan, showID, 0, DEV);
		assertEquals("SC016", replies.next(MsgCode.DELETE_MY_SHOW_ERROR));
		control.deleteSelfShow(author, showID, 0, DEV);
		replies.next(MsgCode.DELETE_MY_SHOW_OK);
		control.getUserHomeShowList(author, 0, 21, DEV);
		assertTrue(((List<ShowBean>) replies.next(MsgCode.GET_USER_SHOW_LIST_OK)).isEmpty());
		control.getUserZanedShowList(fan, 0, 21, DEV);
		assertTrue(((List<ShowBean>) replies.next(MsgCode.GET_USER_ZANED_SHOW_OK)).isEmpty());
	}
}
