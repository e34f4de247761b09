/*
 * Tests the topic home screen's grid of shows against the server. Shows are posted through Calls,
 * and the activity is built with a TopicBean in "intentvalue". Wait then polls until the grid's
 * adapter matches what the server holds. The single test covers the header texts, a refresh driven
 * by a broadcast, opening a show, header and footer paging when the screen is opened from the
 * topic list, and footer paging after a refresh broadcast.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.twohou.com.base.URLRouter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bean.ShowBean;
import bean.TopicBean;
import bean.UserInfoBean;
import httpcontrol.TopicControl;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TopicHomeActivityTest {

	/** Posts a show into the topic on the server; returns its id. */
	static int post(UserInfoBean me, int topicID, String text) {
		// Posts a show at 31.2, 121.5 with three tags built by Calls.tag. The middle tag carries
		// topicID and places the show in the topic, and the last carries the given text. Returns
		// the new show's id.
		return Calls.postShow(me.getUid(), 31.2, 121.5, Calls.tag(9, 0, "衬衫"), Calls.tag(8, topicID, null),
				Calls.tag(4, 0, text));
	}

	/**
	 * Returns the id of the grid's first show, or 0 while the adapter is empty, so a wait can poll
	 * before any data has arrived.
	 */
	static int first(GridView grid) {
		return grid.getAdapter().getCount() == 0 ? 0 : ((ShowBean) grid.getAdapter().getItem(0)).getShowID();
	}

	/** J27 (stale): the topic's header and show grid, the refresh after a new topic show, a show opens. */
	@Test
	public void showsTopicShows() {
		UserInfoBean me = Session.signIn("13900002701", "旧话题", "secret27");
		int older = post(me, 1, "第一件");
		TopicBean topic = new TopicBean();
		topic.setTopicID(1);
		Activity a = Robolectric.buildActivity(TopicHomeActivity.class,
				new Intent().putExtra("intentvalue", topic)).setup().get();
		GridView grid = a.findViewById(R.id.topichome_gridview);
		// Waits until the topic's newest show, the one just posted, heads the grid.
		Wait.until(() -> first(grid) == older);
		a.findViewById(R.id.topicmain_camera_txt).performClick();
		// The camera button starts an activity. When that result comes back cancelled, no crop
		// activity may follow.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity()); // a cancelled camera starts no crop
		// The title and description come from the server's topic 1, because the TopicBean passed
		// in holds only the id.
		assertEquals("我的春日穿搭", ((TextView) a.findViewById(R.id.topichome_top_title_txt)).getText().toString());
		assertEquals("晒出你这个春天最爱的一身",
				((TextView) a.findViewById(R.id.subhead_topic_desc_txt)).getText().toString());

		int newer = post(me, 1, "第二件");
		// The screen reloads its grid when it receives a broadcast with the action "15012605", so
		// the show posted just before comes first.
		a.sendBroadcast(new Intent("15012605"));
		Wait.until(() -> first(grid) == newer);

		// Clicking position 0 opens ShowDetailActivity with a URL whose "showid" is the newest
		// show.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newer, URLRouter.getID(detail.getStringExtra("intentparam"), "showid"));

		// opened from the topic list with its newest show: an older page, then newer ones, none twice
		TopicBean listed = (TopicBean) Calls.call(h -> new TopicControl(a, h).getTopicShowList(me.getUid(), 1, 0, "",
				1)).obj;
		// The listed bean is fetched with a page size of 1, so this screen starts from a single
		// show, and FROM_TOPIC_LIST marks where it was opened from. onFooterRefresh then loads
		// older shows and onHeaderRefresh loads newer ones.
		TopicHomeActivity b = Robolectric.buildActivity(TopicHomeActivity.class, new Intent().putExtra("intentvalue",
				listed).putExtra("intentparam", TopicHomeActivity.FROM_TOPIC_LIST)).setup().get();
		GridView grid2 = b.findViewById(R.id.topichome_gridview);
		b.onFooterRefresh(null);
		Wait.until(() -> grid2.getAdapter().getCount() > 1);
		int count = grid2.getAdapter().getCount();
		int newest = post(me, 1, "第三件");
		b.onHeaderRefresh(null);
		Wait.until(() -> first(grid2) == newest);
		// After the header refresh the count grows by exactly one, so the newer show is added
		// without duplicating rows already shown. For example, 5 rows become 6, with the third
		// show on top.
		assertEquals(count + 1, grid2.getAdapter().getCount());

		// after the update broadcast, older pages go on right below the fresh newest page
		for (int i = 0; i < 21; i++)
			post(me, 1, "第" + i + "件");
		// With 21 more shows posted, topic 1 holds more than one page of 20, so a fresh screen
		// first shows exactly 20 items.
		TopicHomeActivity c = Robolectric.buildActivity(TopicHomeActivity.class,
				new Intent().putExtra("intentvalue", topic)).setup().get();
		GridView grid3 = c.findViewById(R.id.topichome_gridview);
		Wait.until(() -> grid3.getAdapter().getCount() == 20);
		c.onFooterRefresh(null);
		Wait.until(() -> grid3.getAdapter().getCount() > 20);
		// Item 20 is the first show of the second page. After the broadcast cuts the grid back to
		// 20 items, the next footer load must put that same show at index 20, directly after the
		// fresh first page.
		ShowBean next = (ShowBean) grid3.getAdapter().getItem(20);
		c.sendBroadcast(new Intent("15012605"));
		Wait.until(() -> grid3.getAdapter().getCount() == 20);
		c.onFooterRefresh(null);
		Wait.until(() -> grid3.getAdapter().getCount() > 20);
		assertEquals(next.getShowID(), ((ShowBean) grid3.getAdapter().getItem(20)).getShowID());
	}
}
