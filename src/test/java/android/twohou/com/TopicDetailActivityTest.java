/*
 * Robolectric tests drive the topic detail screen through its web view. Each test opens the
 * activity with a topic URL that ends in the topic id, takes the "androidjs" bridge object from
 * the shadow web view, and calls its command methods the way the page script would. The first test
 * covers a zan, an album pick, the post screen and the page reload. The second covers the login
 * redirect and the server's error for an unknown topic. Session, Wait, Calls and Backend sign
 * users in, poll for asynchronous results and query the server directly.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.twohou.com.base.AndroidJsCommand;
import android.twohou.com.base.TwoApplication;
import android.twohou.com.base.URLRouter;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import bean.TagBean;
import bean.TopicBean;
import bean.UserInfoBean;
import httpcontrol.ErrorMsg;
import httpcontrol.TopicControl;
import support.Backend;
import support.Calls;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	/**
	 * Builds the intent with the topic URL in "intentparam": TOPIC_DETAIL_URL plus "&tid=" and the
	 * id, so tid 2 gives TOPIC_DETAIL_URL + "&tid=2". setup() takes the activity through create,
	 * start and resume before the test reads its web view.
	 */
	static Activity open(int tid) {
		Intent it = new Intent().putExtra("intentparam", URLRouter.TOPIC_DETAIL_URL + "&tid=" + tid);
		return Robolectric.buildActivity(TopicDetailActivity.class, it).setup().get();
	}

	/**
	 * The shadow records the last URL loaded into the topic web view and the JavaScript interfaces
	 * registered on it.
	 */
	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.topic_detail_webv));
	}

	/** J26: the page loads, zan the topic, join it through the album and PostNewShowActivity, the page reloads. */
	@Test
	public void zanAndJoinTopic() throws Exception {
		// External storage is set to mounted before the screen opens, so the capture and album
		// path below runs with storage present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoBean me = Session.signIn("13900002601", "话题达人", "secret26");
		Activity topic = open(2);
		ShadowWebView page = web(topic);
		String url = URLRouter.TOPIC_DETAIL_URL + "&tid=2";
		assertEquals(url, page.getLastLoadedUrl());
		// The page script calls the object registered under "androidjs", so calling its methods
		// directly plays the part of taps in the page.
		AndroidJsCommand js = (AndroidJsCommand) page.getJavascriptInterface("androidjs");

		js.command_zantopic("2");
		// The zan finishes asynchronously, so the test polls until the web view has loaded the
		// callback URL that callback_zantopic_Done builds for topic 2.
		Wait.until(() -> AndroidJsCommand.callback_zantopic_Done(2).equals(page.getLastLoadedUrl()));

		js.command_capture("2");
		// Runs the queued main-looper work so that the panel opened by command_capture is shown
		// before its visibility is checked.
		ShadowLooper.idleMainLooper();
		View panel = topic.findViewById(R.id.topicmain_camera_lay);
		assertEquals(View.VISIBLE, panel.getVisibility());
		topic.findViewById(R.id.topicmain_album_txt).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		Intent album = shadowOf(topic).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The cancelled result comes first and must start nothing. The same album intent is then
		// reused for the successful result.
		shadowOf(topic).receiveResult(album, Activity.RESULT_CANCELED, null); // backed out first: nothing follows
		assertNull(shadowOf(topic).getNextStartedActivity());
		// the album app writes the cropped photo to the given file
		Uri out = album.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40 by 40 JPEG at quality 90 to the path from EXTRA_OUTPUT, as the picker app
		// would, so the OK result finds a real file.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(topic).receiveResult(album, Activity.RESULT_OK, null);
		Intent post = shadowOf(topic).getNextStartedActivity();
		assertEquals(PostNewShowActivity.class.getName(), post.getComponent().getClassName());
		// The post screen gets a TagBean whose tag is the photo path, and the application keeps
		// topic 2 as its current topic tag.
		assertEquals(out.getPath(), ((TagBean) post.getSerializableExtra("intentparam")).getTag());
		assertEquals(2, TwoApplication.getInstance().getTopicTag().getTagID());

		// the user writes a text, picks a category and publishes
		Activity poster = Robolectric.buildActivity(PostNewShowActivity.class, post).setup().get();
		EditText text = poster.findViewById(R.id.showpost_row_shuo_edt);
		text.setText("春天的新外套");
		poster.findViewById(R.id.showpost_row_class_lay).performClick();
		Intent pick = shadowOf(poster).getNextStartedActivity();
		TagBean cat = new TagBean(9);
		cat.setTag("外套");
		// The category picker answers with a TagBean of id 9 and tag "外套" under "intentparam".
		shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intentparam", cat));
		poster.findViewById(R.id.post_newshow_ok_btn).performClick();
		Wait.until(poster::isFinishing);
		// Publishing finishes the post screen. The new show id is the "showid" parameter of the
		// URL handed to the activity it starts.
		int showID = URLRouter.getID(shadowOf(poster).getNextStartedActivity().getStringExtra("intentparam"), "showid");
		// the topic page reloads after the post
		Wait.until(() -> url.equals(page.getLastLoadedUrl()));

		// the server now holds the show in the topic
		TopicBean got = (TopicBean) Calls.call(h -> new TopicControl(topic, h).getTopicShowList(me.getUid(), 2, 0,
				me.getDevice(), 20)).obj;
		// The query reads page 0 of topic 2 with 20 items. The newly posted show must head the
		// list, and the zan made earlier must be counted.
		assertEquals(showID, got.getShowList().get(0).getShowID());
		assertTrue(got.getZanNum() >= 1);
	}

	/** Zan needs a login; an unknown topic shows the server's error. */
	@Test
	public void zanNeedsLoginAndKnownTopic() {
		// No user is signed in before this first zan, so the command starts LoginActivity instead
		// of calling the server.
		Backend.start();
		Activity topic = open(2);
		((AndroidJsCommand) web(topic).getJavascriptInterface("androidjs")).command_zantopic("2");
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(topic).getNextStartedActivity().getComponent().getClassName());

		Session.signIn("13900002602", "话题路人", "secret26");
		// Topic 999 is unknown to the backend. The test waits for a toast carrying the text that
		// ErrorMsg maps to code "TC005".
		Activity unknown = open(999);
		((AndroidJsCommand) web(unknown).getJavascriptInterface("androidjs")).command_zantopic("999");
		Wait.until(() -> ErrorMsg.getErrorMessage("TC005").equals(ShadowToast.getTextOfLatestToast()));
	}
}
