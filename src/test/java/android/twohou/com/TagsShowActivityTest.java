/*
 * Tests the tag screen, which lists the shows carrying one tag as cards in a ListView. From a
 * card, the user can review, reply and zan through a shared review panel. The TagBean comes from
 * the server's tag search and is passed as "intentparam"; without it the screen finishes. card()
 * idles the looper and is called again after every change instead of keeping a View, since the
 * list may rebind its rows. The second test checks that paging fetches the next page once even
 * when the scroll-stop event arrives twice.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bean.ShowBean;
import bean.TagBean;
import bean.UserInfoBean;
import httpcontrol.FeedControl;
import httpcontrol.TagController;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TagsShowActivityTest {
	/**
	 * Set by each test before card() is used.
	 */
	private TagsShowActivity a;
	private ListView list;

	/** The first card the list shows. */
	private View card() {
		ShadowLooper.idleMainLooper();
		// The first data row's child index is the header count minus the first visible position;
		// with one header and no scrolling, that is child 1.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private void send(String text) {
		((EditText) a.findViewById(R.id.post_review_input_edt)).setText(text);
		// The click alone sends the text, so a card must already have opened the panel.
		a.findViewById(R.id.post_review_send_txt).performClick();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tagShowsWithReviewAndZan() throws Exception {
		UserInfoBean me = Session.signIn("13907160501", "标签控", "pw1234");
		int showID = Calls.postShow(me.getUid(), 31.2, 121.4, Calls.tag(9, 0, "T7标签鞋"));
		TagBean tag = ((ArrayList<TagBean>) Calls.call(h -> new TagController(TwoApplication.getInstance(), h)
				.getDynamicSearchCategoryList(0, "", "T7标签鞋")).obj).get(0);
		a = Robolectric.buildActivity(TagsShowActivity.class, new Intent().putExtra("intentparam", tag)).setup().get();
		assertEquals(a.getString(R.string.show_in_tags, "T7标签鞋"),
				((TextView) a.findViewById(R.id.tagsshow_title_txt)).getText().toString());
		list = a.findViewById(R.id.tagsshow_listview);
		// card() returns null until the first page arrives and the list lays out.
		Wait.until(() -> card() != null);
		assertEquals("标签控", ((TextView) card().findViewById(R.id.item_showlist_nick_txt)).getText().toString());

		card().findViewById(R.id.item_showlist_review_txt).performClick();
		ShadowLooper.idleMainLooper();
		send(" ");
		// A single space counts as empty and is refused.
		assertEquals(a.getString(R.string.post_rev_empty), ShadowToast.getTextOfLatestToast());
		send("标签里评论");
		// The new review appears as the only row under the card.
		Wait.until(() -> ((LinearLayout) card().findViewById(R.id.item_showlist_reviews_lay)).getChildCount() == 1);
		assertTrue(((TextView) card().findViewById(R.id.item_sub_inshow_cont)).getText().toString().contains("标签里评论"));
		assertEquals("标签里评论", ShowData.reviews(showID).get(0).getReview());

		card().findViewById(R.id.item_showlist_zan_txt).performClick();
		// The label changes at once, formatted with 0, before the server has answered.
		assertEquals(a.getString(R.string.show_yizan, 0),
				((TextView) card().findViewById(R.id.item_showlist_zan_txt)).getText().toString());
		Wait.until(() -> ((ArrayList<ShowBean>) Calls.call(h -> new TagController(TwoApplication.getInstance(), h)
				.getTagShowDataList(me.getUid(), 0, "", "", 20, tag.getTagID())).obj).get(0).getIfZaned() == 1);

		// replying to a review adds a row and keeps the one replied to
		LinearLayout reviews = card().findViewById(R.id.item_showlist_reviews_lay);
		// Tapping a review row opens the panel as a reply to that review.
		reviews.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		send("回复评论");
		Wait.until(() -> ((LinearLayout) card().findViewById(R.id.item_showlist_reviews_lay)).getChildCount() == 2);
		reviews = card().findViewById(R.id.item_showlist_reviews_lay);
		// The replied-to review stays as the second row, below the new reply.
		assertTrue(((TextView) reviews.getChildAt(1).findViewById(R.id.item_sub_inshow_cont)).getText().toString().contains("标签里评论"));

		// a failed post closes the panel, whose review is gone
		Calls.call(h -> new FeedControl(a, h).deleteSelfShow(me.getUid(), showID, 0, ""));
		card().findViewById(R.id.item_showlist_review_txt).performClick();
		ShadowLooper.idleMainLooper();
		send("删了还评");
		Wait.until(() -> !a.findViewById(R.id.tagsshow_review_lay).isShown());

		// a refresh shows the new rows; a missing tag closes the screen
		int other = Session.signIn("13907160502", "新晒客", "pw1234").getUid();
		Calls.postShow(other, 31.2, 121.4, Calls.tag(9, 0, "T7标签鞋"));
		a.onRefresh();
		// One second of idle time lets the refresh's delayed work run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The show just posted by the other user must become the first card.
		Wait.until(() -> "新晒客".equals(((TextView) card().findViewById(R.id.item_showlist_nick_txt)).getText().toString()));
		// An Intent without the tag makes the screen finish during setup.
		assertTrue(Robolectric.buildActivity(TagsShowActivity.class, new Intent()).setup().get().isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void stoppingTwiceOnTheLastRowLoadsTheNextPageOnce() throws Exception {
		UserInfoBean me = Session.signIn("13907160503", "翻页控", "pw1234");
		// 21 shows are one more than the page size of 20, so the second page holds a single show.
		for (int i = 0; i < 21; i++)
			Calls.postShow(me.getUid(), 31.2, 121.4, Calls.tag(9, 0, "翻页标签"));
		TagBean tag = ((ArrayList<TagBean>) Calls.call(h -> new TagController(TwoApplication.getInstance(), h)
				.getDynamicSearchCategoryList(0, "", "翻页标签")).obj).get(0);
		a = Robolectric.buildActivity(TagsShowActivity.class, new Intent().putExtra("intentparam", tag)).setup().get();
		list = a.findViewById(R.id.tagsshow_listview);
		// The adapter count includes header and footer rows, so they are added to every expected
		// count.
		int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
		Wait.until(() -> list.getAdapter().getCount() == rows + 20);
		// Selecting the second-last row and scrolling a full height brings the last row into view.
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.scrollListBy(list.getHeight());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The listener is read from AbsListView's private field so the idle event can be delivered
		// directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The event is delivered a second time while the first load may still be pending.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Wait.until(() -> list.getAdapter().getCount() >= rows + 21);
		long end = System.currentTimeMillis() + 500;
		// Waiting another half second gives any second load time to arrive before the count is
		// checked.
		Wait.until(() -> System.currentTimeMillis() > end);
		// The expected count is the 20 rows of page one plus the 1 of page two, besides headers
		// and footers.
		assertEquals(rows + 21, list.getAdapter().getCount());
	}
}
