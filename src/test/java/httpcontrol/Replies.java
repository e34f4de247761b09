package httpcontrol;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.twohou.com.base.TwoApplication;

import bean.TagBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import support.Wait;

/** Takes the messages a controller sends to its handler, in order, for the controller tests. */
final class Replies {
	final Handler handler;
	private final List<Message> got = new ArrayList<>();

	Replies() {
		handler = new Handler(Looper.getMainLooper(), msg -> {
			got.add(Message.obtain(msg));
			return true;
		});
	}

	/** Waits for the next message, checks its code and gives its obj. */
	Object next(int what) {
		Wait.until(() -> !got.isEmpty());
		Message msg = got.remove(0);
		assertEquals("message " + msg.what + " obj " + msg.obj, what, msg.what);
		return msg.obj;
	}

	static TagBean tag(int type, int tagID, String text) {
		TagBean tag = new TagBean();
		tag.setType(type);
		tag.setTagID(tagID);
		tag.setTag(text);
		return tag;
	}

	/** Posts a show in Shanghai through ShowControl, as PostNewShowActivity does, and gives its showid. */
	static int postShow(int uid, TagBean... tags) {
		Replies replies = new Replies();
		new ShowControl(TwoApplication.getInstance(), replies.handler).postNewShowStory(uid, "", "15", "021", "dev",
				"/sho/9B/84/" + uid + "_1420000000_12345.jpg", "31.238068", "121.501654", "",
				ShowControl.parseTagArrayToJSON(Arrays.asList(tags)), new JSONArray());
		return (Integer) replies.next(MsgCode.SHOW_POST_NEW_OK);
	}
}
