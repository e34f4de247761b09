// Stand-in for the Umeng feedback SDK: there is no feedback server; the feedback screen is
// replaced by the system chooser for sending a plain text message.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	// Replies would come from the feedback server; there is none, so nothing to fetch.
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		mContext.startActivity(Intent.createChooser(send, "意见反馈"));
	}
}
