/*
 * Builds comments on one show through ShowControl from two accounts. Then, as a third account, it
 * opens the comment list, replies to one comment and posts a plain one. The stored results are
 * read back through ShowData and the latest-show list.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bean.ReviewBean;
import bean.ShowBean;
import bean.UserInfoBean;
import httpcontrol.ShowControl;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReviewListActivityTest {

	/**
	 * Posts a comment as u and does not check the reply message.
	 */
	private static void review(UserInfoBean u, int showID, String text) {
		Calls.call(h -> new ShowControl(TwoApplication.getInstance(), h).postShowReview(u.getUid(),
				u.getNickname(), showID, text, 0, "", ""));
	}

	@Test
	public void listReviewsAndReplyToOne() throws Exception {
		UserInfoBean u = Session.signIn("13907160601", "回复评论者", "pw1234");
		int showID = Calls.postShow(u.getUid(), 31.2, 121.4);
		review(u, showID, "第一条");
		u = Session.signIn("13907160602", "评论二号", "pw1234");
		review(u, showID, "第二条");
		Session.signIn("13907160603", "回复的人", "pw1234");
		ShowBean show = new ShowBean();
		show.setId(99999);
		show.setShowID(showID);
		ReviewListActivity a = Robolectric.buildActivity(ReviewListActivity.class,
				new Intent().putExtra("intentparam", show)).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView list = a.findViewById(R.id.review_list_all_listview);
		int head = list.getHeaderViewsCount();
		// Rows load after setup, so the test waits for two comment rows between the header and
		// footer rows.
		Wait.until(() -> list.getAdapter().getCount() == head + 2 + list.getFooterViewsCount());

		// Comments are listed newest first, so head + 1 is the first comment, by 回复评论者, whose name
		// the reply hint shows.
		list.performItemClick(null, head + 1, head + 1);
		EditText edt = a.findViewById(R.id.post_review_input_edt);
		assertEquals(a.getString(R.string.post_rev_reply, "回复评论者"), edt.getHint().toString());
		a.findViewById(R.id.post_review_send_txt).performClick();
		assertEquals(a.getString(R.string.post_rev_empty), ShadowToast.getTextOfLatestToast());
		edt.setText("回复你");
		a.findViewById(R.id.post_review_send_txt).performClick();
		// The input is cleared once the send has gone through, so an empty field marks the end of
		// the request.
		Wait.until(() -> edt.getText().length() == 0);
		assertEquals("回复你", ShowData.reviews(showID).get(0).getReview());

		// a plain comment after the reply goes to nobody
		edt.setText("普通评论");
		a.findViewById(R.id.post_review_send_txt).performClick();
		Wait.until(() -> edt.getText().length() == 0);
		// The show is read back fresh from the latest-show list, and its newest comment must carry
		// no reply uid.
		List<?> shows = (List<?>) Calls.call(h -> new ShowControl(a, h).getShowLatestList(0, showID + 1, null, "", 1)).obj;
		ReviewBean plain = ((ShowBean) shows.get(0)).getReviewList().get(0);
		assertEquals("普通评论", plain.getReview());
		assertEquals(0, plain.getReplyUid());

		// without a show the screen closes
		assertTrue(Robolectric.buildActivity(ReviewListActivity.class, new Intent()).setup().get().isFinishing());
	}
}
