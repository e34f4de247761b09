/*
 * Checks TagController's tag suggestions and its tag-based show listing against the local server.
 * Suggestions are compared as one string built by kinds, so type, text, id presence and order are
 * all checked in a single equality. The second test posts a show with a new category tag and shows
 * that the tag is then suggested with an id under which the show is listed.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.ShowBean;
import bean.TagBean;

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
public class TagControllerTest {
	private static final String DEV = "dev-tag";
	private Replies replies;
	private TagController control;

	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new TagController(TwoApplication.getInstance(), replies.handler);
	}

	/**
	 * Renders each tag as type:text, adding "(no id)" when tagID is not positive, then trims the
	 * trailing space; a type 9 tag 衬衫 with id 5 becomes "9:衬衫".
	 */
	private String kinds(List<TagBean> tags) {
		StringBuilder out = new StringBuilder();
		for (TagBean t : tags)
			out.append(t.getType()).append(':').append(t.getTag()).append(t.getTagID() > 0 ? " " : "(no id) ");
		return out.toString().trim();
	}

	@Test
	public void suggestionsMatchTheTypedTextAndKind() {
		// Each search kind returns only tags of its own types for the typed text: brand gives type
		// 1, category type 9, product types 9 and 10.
		control.getDynamicSearchBrandList(0, DEV, "优衣");
		assertEquals("1:优衣库", kinds((List<TagBean>) replies.next(MsgCode.DYNAMIC_SEARCH_TAG_OK)));
		control.getDynamicSearchCategoryList(0, DEV, "运动");
		assertEquals("9:运动鞋", kinds((List<TagBean>) replies.next(MsgCode.DYNAMIC_SEARCH_TAG_OK)));
		control.getDynamicSearchProductList(0, DEV, "衬衫");
		assertEquals("9:衬衫 10:优衣库牌衬衫", kinds((List<TagBean>) replies.next(MsgCode.DYNAMIC_SEARCH_TAG_OK)));
	}

	@Test
	public void showIsListedUnderItsTagsAndATypedCategoryIsSuggestedLater() {
		int uid = Session.signIn("13910030401", "标签一号", "secret").getUid();
		// The category tag is posted with tagID 0; the later category search finds it with a
		// positive id.
		int showID = Calls.postShow(uid, 31.238068, 121.501654, Calls.tag(9, 0, "折叠伞子"), Calls.tag(1, 1, "耐克"));

		control.getTagShowDataList(uid, 0, "15", DEV, 20, 1);
		ShowBean first = ((List<ShowBean>) replies.next(MsgCode.GET_TAG_SHOW_LIST_OK)).get(0);
		assertEquals(showID, first.getShowID());
		assertTrue(first.getId() > 0);
		// Paging from the first item's id must not return the show again.
		control.getTagShowDataList(uid, first.getId(), "15", DEV, 20, 1);
		for (ShowBean s : (List<ShowBean>) replies.next(MsgCode.GET_TAG_SHOW_LIST_OK))
			assertTrue(s.getShowID() != showID);

		control.getDynamicSearchCategoryList(uid, DEV, "折叠伞");
		List<TagBean> typed = (List<TagBean>) replies.next(MsgCode.DYNAMIC_SEARCH_TAG_OK);
		assertEquals("9:折叠伞子", kinds(typed));
		// Listing under the new tag's id returns this show and nothing else.
		control.getTagShowDataList(uid, 0, "15", DEV, 20, typed.get(0).getTagID());
		List<ShowBean> shows = (List<ShowBean>) replies.next(MsgCode.GET_TAG_SHOW_LIST_OK);
		assertEquals(1, shows.size());
		assertEquals(showID, shows.get(0).getShowID());
	}
}
