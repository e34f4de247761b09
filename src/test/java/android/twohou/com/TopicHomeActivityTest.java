package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bean.ShowBean;
import bean.TagBean;
import bean.TopicBean;
import bean.UserInfoBean;
import httpcontrol.ShowControl;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TopicHomeActivityTest {

	/** Posts a show into the topic on the server; returns its id. */
	static int post(UserInfoBean me, int topicID, String text) {
		TagBean cat = new TagBean(9), topic = new TagBean(8), say = new TagBean(4);
		cat.setTag("衬衫");
		topic.setTagID(topicID);
		say.setTag(text);
		int[] id = new int[1];
		new ShowControl(TwoApplication.getInstance(), new Handler(Looper.getMainLooper(), m -> {
			id[0] = (Integer) m.obj;
			return true;
		})).postNewShowStory(me.getUid(), me.getNickname(), "15", "021", me.getDevice(), "/sho/t9.jpg", "31.2",
				"121.5", "", ShowControl.parseTagArrayToJSON(Arrays.asList(cat, topic, say)), new JSONArray());
		Wait.until(() -> id[0] != 0);
		return id[0];
	}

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
		Wait.until(() -> first(grid) == older);
		assertEquals("我的春日穿搭", ((TextView) a.findViewById(R.id.topichome_top_title_txt)).getText().toString());
		assertEquals("晒出你这个春天最爱的一身",
				((TextView) a.findViewById(R.id.subhead_topic_desc_txt)).getText().toString());

		int newer = post(me, 1, "第二件");
		a.sendBroadcast(new Intent("15012605"));
		Wait.until(() -> first(grid) == newer);

		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newer, URLRouter.getID(detail.getStringExtra("intentparam"), "showid"));
	}
}
