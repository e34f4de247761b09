package android.twohou.com;

import android.twohou.com.base.TwoApplication;

import java.util.ArrayList;

import bean.ReviewBean;
import httpcontrol.ShowControl;
import support.Calls;

/** Reviews on the replacement server, read through the app's own ShowControl. */
final class ShowData {
	private ShowData() {
	}

	@SuppressWarnings("unchecked")
	static ArrayList<ReviewBean> reviews(int showID) {
		return (ArrayList<ReviewBean>) Calls.call(h -> new ShowControl(TwoApplication.getInstance(), h)
				.getShowReviewList(0, showID, 0, "", 20)).obj;
	}
}
