/*
 * Handles each push intent on the IntentService worker thread. It picks a tap target from the
 * "url" extra, wraps it in a PendingIntent and posts an auto-cancelling notification. A null
 * intent is ignored. The title falls back to the app name when it is empty.
 */
package services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.twohou.com.R;
import android.twohou.com.SchemaRouterActivity;
import android.twohou.com.WelcomeActivity;

import utils.LogUtil;
import utils.StringUtil;

/**
 * Receives a pushed message (intent extras "title", "text" and "url") and shows it as a
 * notification. A tap opens the url through SchemaRouterActivity (twohou:// or http:// links),
 * or the app when there is no url.
 */
public class TwoHouPushService extends IntentService {

	private static final String CHANNEL_ID = "twohou_push";

	public TwoHouPushService() {
		super("TwoHouPushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");
		String url = intent.getStringExtra("url");
		LogUtil.ShowLog("push message: " + title + ", " + text + ", " + url);

		// The current time, truncated to int, serves as both the notification id and the
		// PendingIntent request code. Messages get separate notifications and separate
		// PendingIntents, unless two arrive in the same millisecond, in which case the second
		// replaces the first.
		int nfyID = (int) System.currentTimeMillis();
		Intent target;
		if (StringUtil.isNull(url)) {
			target = new Intent(this, WelcomeActivity.class);
		} else {
			target = new Intent(this, SchemaRouterActivity.class);
			target.setData(Uri.parse(url));
		}
		// Needed because the activity is started from a service context, not from an activity.
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT refreshes a PendingIntent that matches an existing one.
		// FLAG_IMMUTABLE keeps the receiving app from changing the intent.
		PendingIntent pending = PendingIntent.getActivity(this, nfyID, target,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26. Creating one again with the same id on each
		// message does not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.nfy_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.push_nfy_icon)
				.setContentTitle(StringUtil.isNull(title) ? getString(R.string.app_name) : title)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(nfyID, builder.build());
	}
}
