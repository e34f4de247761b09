package support;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.twohou.com.base.TwoApplication;

import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONArray;

import bean.TagBean;
import httpcontrol.MsgCode;
import httpcontrol.ShowControl;

/**
 * Runs the app's own controller requests against the replacement server for tests: one request and its
 * reply, and a show posted the way PostNewShowActivity posts it.
 */
public final class Calls {
	private Calls() {
	}

	/** Runs one controller request with a Handler on the main looper; waits for and returns the message it sends back. */
	public static Message call(Consumer<Handler> request) {
		final Message[] got = new Message[1];
		request.accept(new Handler(Looper.getMainLooper(), msg -> {
			got[0] = Message.obtain(msg);
			return true;
		}));
		Wait.until(() -> got[0] != null);
		return got[0];
	}

	/** A tag as the post screen hands it on: type, tagid (0 = new, topicid for a topic) and text. */
	public static TagBean tag(int type, int tagID, String text) {
		TagBean tag = new TagBean();
		tag.setType(type);
		tag.setTagID(tagID);
		tag.setTag(text);
		return tag;
	}

	/**
	 * Posts a show by uid at lat/lng through ShowControl.postNewShowStory, as PostNewShowActivity does (province 15,
	 * city 021, no story), and gives its showid.
	 */
	public static int postShow(int uid, double lat, double lng, TagBean... tags) {
		TwoApplication app = TwoApplication.getInstance();
		Message reply = call(h -> new ShowControl(app, h).postNewShowStory(uid, "", "15", "021", app.getDevice(),
				"/show/a.jpg", "" + lat, "" + lng, "9", ShowControl.parseTagArrayToJSON(Arrays.asList(tags)),
				new JSONArray()));
		assertEquals("message " + reply.what + " obj " + reply.obj, MsgCode.SHOW_POST_NEW_OK, reply.what);
		return (Integer) reply.obj;
	}
}
