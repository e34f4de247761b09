/*
 * Exercises ShowControl's posting, listing, reviewing and zanning against the local server,
 * reading every reply from a Replies queue in call order. Tests post a show, then find it again by
 * paging from ids just above and below it and by a map box, and check that refused requests come
 * back as error codes carried in the message obj. A review and zans made on a show are checked
 * through the show's own listing, so each step depends on the ones before it.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.ReviewBean;
import bean.ShowBean;
import bean.StoryBean;

import java.util.ArrayList;
import java.util.Arrays;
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
public class ShowControlTest {
	private static final String DEV = "dev-show";
	private Replies replies;
	private ShowControl control;

	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new ShowControl(TwoApplication.getInstance(), replies.handler);
	}

	/**
	 * Reads the next reply under the given code and fails unless the list holds exactly one show,
	 * which it returns.
	 */
	private ShowBean only(int what) {
		List<ShowBean> list = (List<ShowBean>) replies.next(what);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void postedShowIsListedWithItsStoryTagsAndPlace() {
		int uid = Session.signIn("13910030101", "晒单一号", "secret").getUid();
		// The cover path is built from the uid; the listing returns it with the image host in
		// front and !imgfv after it.
		String cover = "/sho/9B/84/" + uid + "_1420000000_10001.jpg";
		StoryBean story = new StoryBean();
		story.setContent("第一段");
		story.setWebFile(cover);
		// Tags and story go as JSON arrays built by ShowControl's static helpers; the type-2 tag
		// is the one the listing later reports as the show's map tag.
		control.postNewShowStory(uid, "晒单一号", "15", "021", DEV, cover, "31.238068", "121.501654", "",
				ShowControl.parseTagArrayToJSON(Arrays.asList(Calls.tag(9, 0, "测试类目"), Calls.tag(2, 2, "上海市浦东新区"))),
				ShowControl.parseStoryArrayToJSON(Arrays.asList(story)));
		// A successful post carries the new show id as an Integer in obj.
		int showID = (Integer) replies.next(MsgCode.SHOW_POST_NEW_OK);
		assertTrue(showID > 0);

		// Started at showID + 1 with count 1, the list holds exactly this show; the up-list call
		// below starts at showID - 1 and must end with it.
		control.getShowLatestList(uid, showID + 1, "15", DEV, 1);
		ShowBean show = only(MsgCode.SHOW_LATEST_SUCCESS);
		assertEquals(showID, show.getShowID());
		assertEquals(uid, show.getUid());
		assertEquals("晒单一号", show.getNickname());
		assertEquals("http://img.showapp.example" + cover + "!imgfv", show.getCover());
		assertEquals(1, show.getIsStory());
		assertEquals("上海市浦东新区", show.getMapTag().getTag());
		assertEquals(31.238068, show.getLat(), 1e-6);

		control.getShowLatestUpDataList(uid, showID - 1, "15", DEV, 20);
		List<ShowBean> newer = (List<ShowBean>) replies.next(MsgCode.SHOW_LATEST_UP_SUCCESS);
		assertEquals(showID, newer.get(newer.size() - 1).getShowID());

		// the near-by box comes with its latitudes swapped (SearchResultActivity)
		control.getUserNearByShowList(uid, showID + 1, "31.30", "31.18", "121.40", "121.60", 1, DEV);
		assertEquals(showID, only(MsgCode.SEARCH_NEAR_BY_SHOW_OK).getShowID());
		// A box far from the posted point, with count 21, must not contain the show.
		control.getUserNearByShowList(uid, showID + 1, "39.95", "39.85", "116.30", "116.50", 21, DEV);
		for (ShowBean s : (List<ShowBean>) replies.next(MsgCode.SEARCH_NEAR_BY_SHOW_OK))
			assertTrue(s.getShowID() != showID);
	}

	@Test
	public void refusedPostsComeBackAsErrorCodes() {
		int uid = Session.signIn("13910030102", "晒单二号", "secret").getUid();
		// An empty cover with an empty tag array gives SC002; uid 999999 gives SC001 even with a
		// cover; a review or zan on the missing show 999999 gives MT007.
		control.postNewShowStory(uid, "晒单二号", "15", "021", DEV, "", "31.2", "121.5", "", new org.json.JSONArray(), null);
		assertEquals("SC002", replies.next(MsgCode.SHOW_POST_NEW_ERROR));
		control.postNewShowStory(999999, "", "15", "021", DEV, "/sho/a.jpg", "31.2", "121.5", "", null, null);
		assertEquals("SC001", replies.next(MsgCode.SHOW_POST_NEW_ERROR));
		control.postShowReview(uid, "晒单二号", 999999, "好看", 0, "", DEV);
		assertEquals("MT007", replies.next(MsgCode.POST_NEW_SHOW_REVIEW_ERROR));
		control.zanAction(uid, 999999, 1, "晒单二号", DEV, 0);
		assertEquals("MT007", replies.next(MsgCode.ZAN_STATUS_ERROR));
	}

	@Test
	public void reviewsAndZansReachTheShow() {
		int author = Session.signIn("13910030103", "晒单三号", "secret").getUid();
		int uid = Session.signIn("13910030104", "评论一号", "secret").getUid();
		int showID = Calls.postShow(author, 31.238068, 121.501654, Calls.tag(4, 0, "说说"));

		// Passing the author's uid and nickname makes the review a reply to the author, which the
		// show's listing reports as the review's replyUid.
		control.postShowReview(uid, "评论一号", showID, "很好看", author, "晒单三号", DEV);
		int reviewID = (Integer) replies.next(MsgCode.POST_NEW_SHOW_REVIEW_OK);
		assertTrue(reviewID > 0);
		control.getShowReviewList(uid, showID, 0, DEV, 20);
		List<ReviewBean> reviews = (ArrayList<ReviewBean>) replies.next(MsgCode.GET_SHOW_REVIEW_LIST_OK);
		assertEquals(1, reviews.size());
		assertEquals(reviewID, reviews.get(0).getReviewID());
		assertEquals("很好看", reviews.get(0).getReview());
		assertEquals("评论一号", reviews.get(0).getNickname());

		// Zanning twice with state 1 replies 1 both times and leaves the count at 1, so state 1
		// sets the zan rather than toggling it; state 0 later removes it.
		control.zanAction(uid, showID, 1, "评论一号", DEV, 0);
		assertEquals(1, replies.next(MsgCode.ZAN_STATUS_OK));
		control.zanAction(uid, showID, 1, "评论一号", DEV, 0);
		assertEquals(1, replies.next(MsgCode.ZAN_STATUS_OK));
		// The province is null here; the listing still returns the show with its zan and review
		// details.
		control.getShowLatestList(uid, showID + 1, null, DEV, 1);
		ShowBean show = only(MsgCode.SHOW_LATEST_SUCCESS);
		assertEquals(1, show.getIfZaned());
		assertEquals(1, show.getZanNum());
		assertEquals(uid, show.getZanUsers().get(0).getUid());
		assertEquals(1, show.getReviewNum());
		assertEquals(author, show.getReviewList().get(0).getReplyUid());

		control.zanAction(uid, showID, 0, "评论一号", DEV, 0);
		assertEquals(0, replies.next(MsgCode.ZAN_STATUS_OK));
		control.getShowLatestList(uid, showID + 1, null, DEV, 1);
		assertEquals(0, only(MsgCode.SHOW_LATEST_SUCCESS).getZanNum());
	}
}
