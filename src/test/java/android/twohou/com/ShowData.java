package android.twohou.com;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.twohou.com.base.TwoApplication;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import bean.ReviewBean;
import bean.UserInfoBean;
import httpcontrol.ShowControl;
import support.Wait;

/** Shows and reviews on the replacement server, made and read through the app's own ShowControl. */
final class ShowData {
	private ShowData() {
	}

	/** Runs one controller request and returns its reply message. */
	static Message call(Consumer<Handler> request) {
		final Message[] got = new Message[1];
		request.accept(new Handler(Looper.getMainLooper(), msg -> {
			got[0] = Message.obtain(msg);
			return true;
		}));
		Wait.until(() -> got[0] != null);
		return got[0];
	}

	/** Posts a show by the user at lat/lng; tags are pairs of type and text. Returns its showid. */
	static int post(UserInfoBean u, double lat, double lng, Object... tags) throws Exception {
		JSONArray arr = new JSONArray();
		for (int i = 0; i < tags.length; i += 2)
			arr.put(new JSONObject().put("tagid", 0).put("type", tags[i]).put("tag", tags[i + 1]));
		Message m = call(h -> new ShowControl(TwoApplication.getInstance(), h).postNewShowStory(u.getUid(),
				u.getNickname(), "15", "021", u.getDevice(), "/show/a.jpg", "" + lat, "" + lng, "9", arr, null));
		return (Integer) m.obj;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<ReviewBean> reviews(int showID) {
		return (ArrayList<ReviewBean>) call(h -> new ShowControl(TwoApplication.getInstance(), h)
				.getShowReviewList(0, showID, 0, "", 20)).obj;
	}
}
