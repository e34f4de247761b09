/*
 * Checks TopicControl's topic list, topic show paging, new-show query and topic zan against the
 * local server. A show posted with a type-8 tag of id 1 joins topic 1, and the test reads it back
 * through the topic list and the topic's own show list. Paging is checked by starting from the
 * first item's id in both directions. Zanning twice must raise the topic's count by exactly one,
 * and an unknown topic id is refused.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.ShowBean;
import bean.TopicBean;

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
public class TopicControlTest {
	private static final String DEV = "dev-topic";
	private Replies replies;
	private TopicControl control;

	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new TopicControl(TwoApplication.getInstance(), replies.handler);
	}

	@Test
	public void showPostedInATopicIsPagedAndTheTopicZanned() {
		int uid = Session.signIn("13910030301", "话题一号", "secret").getUid();
		// Per Calls.tag, the tag id of a topic tag is the topic id, so this show goes into topic
		// 1.
		int showID = Calls.postShow(uid, 31.238068, 121.501654, Calls.tag(8, 1, "我的春日穿搭"), Calls.tag(4, 0, "春天"));

		control.getLatestTopicList(uid, 0, DEV, 20);
		List<TopicBean> topics = (List<TopicBean>) replies.next(MsgCode.GET_TOPIC_LIST_OK);
		// The topic is taken from the end of the list.
		TopicBean listed = topics.get(topics.size() - 1);
		assertEquals(1, listed.getTopicID());
		assertEquals("我的春日穿搭", listed.getTitle());
		assertEquals(showID, listed.getShowList().get(0).getShowID());

		control.getTopicShowList(uid, 1, 0, DEV, 20);
		TopicBean topic = (TopicBean) replies.next(MsgCode.GET_TOPIC_SHOW_OK);
		assertEquals("我的春日穿搭", topic.getTitle());
		assertTrue(topic.getCover().startsWith("http://"));
		ShowBean first = topic.getShowList().get(0);
		assertEquals(showID, first.getShowID());
		assertTrue(first.getCover().endsWith("!img9"));
		// Paging from the first item's id returns only items with smaller ids.
		control.getTopicShowList(uid, 1, first.getId(), DEV, 20);
		for (ShowBean s : ((TopicBean) replies.next(MsgCode.GET_TOPIC_SHOW_OK)).getShowList())
			assertTrue(s.getId() < first.getId());
		// New shows after the first item's id are none; after first.getId() - 1 they include the
		// show.
		control.getTopicNewShowList(uid, 1, first.getId(), DEV, 20);
		assertTrue(((TopicBean) replies.next(MsgCode.GET_NEW_TOPIC_SHOW_OK)).getShowList().isEmpty());
		control.getTopicNewShowList(uid, 1, first.getId() - 1, DEV, 20);
		assertEquals(showID, ((TopicBean) replies.next(MsgCode.GET_NEW_TOPIC_SHOW_OK)).getShowList().get(0).getShowID());

		// Two zans by the same user raise the topic's zan count by one, measured against the count
		// read before.
		control.doZanTheTopic(uid, 1, "话题一号", DEV);
		replies.next(MsgCode.ZAN_TOPIC_OK);
		control.doZanTheTopic(uid, 1, "话题一号", DEV);
		replies.next(MsgCode.ZAN_TOPIC_OK);
		control.getTopicShowList(uid, 1, 0, DEV, 20);
		assertEquals(topic.getZanNum() + 1, ((TopicBean) replies.next(MsgCode.GET_TOPIC_SHOW_OK)).getZanNum());

		// Topic 999 gives TC005 both for its show list and for a zan.
		control.getTopicShowList(uid, 999, 0, DEV, 20);
		assertEquals("TC005", replies.next(MsgCode.GET_TOPIC_SHOW_ERROR));
		control.doZanTheTopic(uid, 999, "话题一号", DEV);
		assertEquals("TC005", replies.next(MsgCode.ZAN_TOPIC_ERROR));
	}
}
