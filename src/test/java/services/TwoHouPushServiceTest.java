/*
 * Drives TwoHouPushService directly with two push intents, one carrying a url and one without,
 * then reads the notifications recorded by Robolectric's NotificationManager shadow and fires
 * their content intents. The tap on the url notification must start SchemaRouterActivity, which in
 * turn starts TopicDetailActivity with the route built from the link; the other tap must start
 * WelcomeActivity. Last, it checks the manifest entry for WXEntryActivity by name and exported
 * flag and that the activity can be built.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.twohou.com.SchemaRouterActivity;
import android.twohou.com.TopicDetailActivity;
import android.twohou.com.WelcomeActivity;
import android.twohou.com.base.URLRouter;
import android.twohou.com.wxapi.WXEntryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoHouPushServiceTest {

	/** J30: a pushed message shows a notification; its tap opens the link, or the app when there is none. */
	@Test
	public void pushOpensLinkAndWeChatScreenIsDeclared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TwoHouPushService service = Robolectric.buildService(TwoHouPushService.class).create().get();
		service.onHandleIntent(new Intent().putExtra("title", "新话题").putExtra("text", "快来晒晒你的春装")
				.putExtra("url", "twohou://topic?tid=1"));
		service.onHandleIntent(new Intent().putExtra("title", "晒晒").putExtra("text", "好久不见"));
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(2, shown.size());
		// The test does not rely on notification order; it picks the one titled 新话题 by its title.
		Notification n = shown.get(0).extras.getString(Notification.EXTRA_TITLE).equals("新话题") ? shown.get(0)
				: shown.get(1);
		assertEquals("快来晒晒你的春装", n.extras.getString(Notification.EXTRA_TEXT));

		// Sending the PendingIntent starts an activity, which getNextStartedActivity takes off the
		// application's queue.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(SchemaRouterActivity.class.getName(), tap.getComponent().getClassName());
		// The router is built with the tap intent and set up, so its own start of the next screen
		// is read from its shadow.
		Activity router = Robolectric.buildActivity(SchemaRouterActivity.class, tap).setup().get();
		Intent topic = shadowOf(router).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		// The link's tid=1 is expected as "&tid=1" appended to TOPIC_DETAIL_URL in the intentparam
		// extra.
		assertEquals(URLRouter.TOPIC_DETAIL_URL + "&tid=1", topic.getStringExtra("intentparam"));

		(shown.get(0) == n ? shown.get(1) : shown.get(0)).contentIntent.send();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// WeChat hands its replies to <package>.wxapi.WXEntryActivity, which must be open to it
		ActivityInfo wx = app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
		assertEquals("android.twohou.com.wxapi.WXEntryActivity", wx.name);
		assertTrue(wx.exported);
		// Building and setting up the activity with an empty intent must not throw.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
	}
}
