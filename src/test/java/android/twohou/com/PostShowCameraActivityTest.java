/*
 * Robolectric tests of posting through the camera screen. In the first test an album photo goes to
 * the filter screen, where a watermark is dragged and swapped. On the tag screen a brand tag, a
 * place and a link are added, and the publish is sent once offline and again online. Each next
 * screen is built from the intent the previous one started, and the stored show is then read from
 * the server. The second test checks that the flash still works after the camera screen is paused
 * and resumed.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bean.GeoBean;
import bean.UserInfoBean;
import bean.WaterMarkBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.Session;
import support.Wait;

/** The stale posting flow: album, watermark, tags, publish. */
@RunWith(RobolectricTestRunner.class)
public class PostShowCameraActivityTest {

	/**
	 * Each event has down time and event time 0 and is dispatched directly to the view.
	 */
	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void albumPhotoGetsAWatermarkAndTagsAndIsPublished() throws Exception {
		UserInfoBean me = Session.signIn("13900002501", "晒客戊", "pass2501");
		Activity camera = Robolectric.buildActivity(PostShowCameraActivity.class).setup().get();
		camera.findViewById(R.id.showpost_from_album_txt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		// The album request carries its target under "output", the key MediaStore.EXTRA_OUTPUT
		// stands for; a real JPEG is written there before RESULT_OK.
		PostNewShowActivityTest.photo(((Uri) pick.intent.getParcelableExtra("output")).getPath());
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, null);
		// Once the photo returns, the camera screen finishes and leaves the filter screen's intent
		// in the queue.
		assertTrue(camera.isFinishing());

		Activity filter = Robolectric.buildActivity(PostFilterAndMarkActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup().get();
		ViewGroup strip = (ViewGroup) ((ViewGroup) filter.findViewById(R.id.post_filter_horzscroll)).getChildAt(0);
		strip.getChildAt(1).performClick(); // watermark 2
		View mark = filter.findViewById(R.id.post_filter_watermark_img);
		// The watermark view must be laid out before touches can move it.
		Wait.until(() -> mark.getWidth() > 0);
		// Dragging from (10,10) to (50,70) moves the mark by 40 and 60, the posx and posy checked
		// below.
		touch(mark, MotionEvent.ACTION_DOWN, 10, 10);
		touch(mark, MotionEvent.ACTION_MOVE, 50, 70);
		touch(mark, MotionEvent.ACTION_UP, 50, 70);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing another watermark keeps the dragged position: its left stays 40.
		strip.getChildAt(2).performClick(); // watermark 3 takes the dragged place
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, mark.getLeft());
		filter.findViewById(R.id.post_filter_next_btn).performClick();
		Intent toTags = shadowOf(filter).getNextStartedActivity();
		WaterMarkBean bean = (WaterMarkBean) toTags.getSerializableExtra("intentparam");
		assertEquals("3 40 60", bean.getWaterMarkID() + " " + bean.getPosx() + " " + bean.getPosy());

		Activity tags = Robolectric.buildActivity(PostTagActivity.class, toTags).setup().get();
		View photo = tags.findViewById(R.id.post_img_preview);
		// The ACTION_DOWN point (100,120) is the spot the following click tags on the photo.
		touch(photo, MotionEvent.ACTION_DOWN, 100, 120);
		photo.performClick();
		tags.findViewById(R.id.post_tag_brand_txt).performClick();
		EditText input = tags.findViewById(R.id.post_tags_input_edt);
		input.setText("耐克");
		// Enter commits the typed brand, and it appears as the first label on the photo.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ViewGroup onPhoto = tags.findViewById(R.id.post_tags_inlay);
		assertEquals("耐克", ((TextView) onPhoto.getChildAt(0)).getText().toString());

		GeoBean place = new GeoBean();
		place.setAddress("上海市黄浦区福佑路168号");
		place.setLat(31.227187);
		place.setLng(121.492269);
		place.setProvID("15");
		PostNewShowActivityTest.answer(tags, R.id.post_tags_mapselect_txt, place);
		ClipboardManager clip = (ClipboardManager) tags.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/media/7")));
		TextView link = tags.findViewById(R.id.post_tags_urlcopy_txt);
		// An image uri on the clipboard must not fill the link with an http address.
		link.performClick(); // an image: no link
		assertTrue(!link.getText().toString().startsWith("http"));
		clip.setPrimaryClip(ClipData.newPlainText("", "看看 http://shop.example/y"));
		link.performClick();

		PostNewShowActivityTest.publishOffline(tags, R.id.post_tags_publish_btn); // then sent again, once
		tags.findViewById(R.id.post_tags_publish_btn).performClick();
		Wait.until(tags::isFinishing);
		assertEquals(tags.getString(R.string.hint_show_succeed), ShadowToast.getTextOfLatestToast());

		JSONObject show = PostNewShowActivityTest.lastShowOf(me);
		// The stored latitude must match the picked place to within 1e-6.
		assertEquals(31.227187, show.getDouble("lat"), 1e-6);
		String all = PostNewShowActivityTest.tags(show);
		// Type 6 is the watermark as "wm_3.png|x|y" with any digits; brand, link and place follow
		// in that order.
		assertTrue(all, all.matches("6:wm_3.png\\|\\d+\\|\\d+ 1:耐克 7:http://shop.example/y 2:上海市黄浦区福佑路168号 "));
	}

	@Test
	public void cameraWorksAgainAfterTheUserComesBack() {
		Camera.Parameters params = Camera.open().getParameters(); // camera 0's settings, shared
		// The supported flash modes are set on the shared parameters before the screen opens, so
		// the screen finds torch support.
		shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		ActivityController<PostShowCameraActivity> camera = Robolectric.buildActivity(PostShowCameraActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// After pause and resume, a tap on flash must still switch the shared parameters to torch,
		// which needs the camera to be open again.
		camera.pause().resume(); // home pressed, then back
		camera.get().findViewById(R.id.showpost_camera_flash_lay).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
	}
}
