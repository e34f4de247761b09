/*
 * Robolectric tests of the new-show post screen, with helpers that other post tests reuse.
 * openPost starts the screen with a TagBean holding a freshly written photo. photo, answerPhoto
 * and answer take the place of the album, camera, crop and picker screens by writing files and
 * feeding results back. publishOffline makes one publish fail for want of network, and lastShowOf
 * and tags read back what the server stored. The tests cover a full post, the refusal hints,
 * deleted photos and a retry after a failed publish.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import bean.GeoBean;
import bean.TagBean;
import bean.UserInfoBean;

import fragment.MainDiscoveryFragment;

import httpbase.AsyncHttpPost;
import httpcontrol.ErrorMsg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.Session;
import support.Wait;
import utils.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class PostNewShowActivityTest {

	/** Writes a real JPEG photo to the path and returns the path. */
	static String photo(String path) {
		try {
			// The parent folders are created first, because ImageIO.write cannot make missing
			// directories.
			new File(path).getParentFile().mkdirs();
			// A 64×64 black RGB image written as JPEG, so the file decodes as a real photo.
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
			return path;
		} catch (IOException e) {
			// Wrapped in AssertionError so callers need no checked exception and a write failure
			// fails the test.
			throw new AssertionError(e);
		}
	}

	/** Opens the post screen as MainHomeActivity does after the crop: a TagBean holding the photo path. */
	static PostNewShowActivity openPost() {
		TagBean cover = new TagBean();
		// A nanoTime file name gives each call its own photo.
		cover.setTag(photo(SystemUtil.getPhotoPath() + System.nanoTime() + ".jpg"));
		Intent intent = new Intent().putExtra("intentparam", cover);
		return Robolectric.buildActivity(PostNewShowActivity.class, intent).setup().get();
	}

	/** The album, camera or crop screen started last writes its photo to its output uri and returns OK. */
	static void answerPhoto(Activity screen) {
		// Takes, and so consumes, the last request started for a result; its output uri was chosen
		// by the screen under test.
		ShadowActivity.IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(out.getPath());
		// The result carries no data intent: the photo is only the file at the output uri.
		shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, null);
	}

	/** A tap on the row opens a picker, which returns the bean. */
	static void answer(Activity screen, int clickedId, Serializable bean) {
		screen.findViewById(clickedId).performClick();
		// Pickers are read with getNextStartedActivity; the chosen bean goes back under
		// "intentparam" with RESULT_OK.
		Intent req = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("intentparam", bean));
	}

	/** Taps publish while requests find no network (uploads still go through); the network is back afterwards. */
	static void publishOffline(Activity screen, int publishId) {
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so the finally block can put it back.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// changeNetStatus is called after each change so AsyncHttpPost sees the new state.
		AsyncHttpPost.changeNetStatus(screen);
		try {
			screen.findViewById(publishId).performClick();
			// The publish counts as failed once the toast shows the text ErrorMsg gives for
			// "APP001".
			Wait.until(() -> ErrorMsg.getErrorMessage("APP001").equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so a timed-out wait still leaves the network on for later
			// steps.
			shadowOf(cm).setActiveNetworkInfo(online);
			AsyncHttpPost.changeNetStatus(screen);
		}
	}

	/** The user's newest show as the replacement server now holds it. */
	static JSONObject lastShowOf(UserInfoBean me) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.showfeed.example/api/app.php?do=getMyShowList").openConnection();
		// Writing to the output stream with doOutput set makes HttpURLConnection send a POST whose
		// body is the uid as JSON.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("{\"uid\":" + me.getUid() + "}").getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Element 0 of the "return" array is taken as the newest show.
		return new JSONObject(body).getJSONArray("return").getJSONObject(0);
	}

	/** The show's tags as "type:text " in their order. */
	static String tags(JSONObject show) throws Exception {
		StringBuilder all = new StringBuilder();
		JSONArray arr = show.getJSONArray("tags");
		for (int i = 0; i < arr.length(); i++)
			all.append(arr.getJSONObject(i).getInt("type")).append(':').append(arr.getJSONObject(i).getString("tag")).append(' ');
		return all.toString();
	}

	@Test
	public void postsPhotosTextPlaceCategoryBrandLinkAndPrice() throws Exception {
		UserInfoBean me = Session.signIn("13900002201", "晒客甲", "pass2201");
		// The home screen is built first so that the test can later check which tab it shows after
		// the post.
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		home.sendBroadcast(new Intent("14121233")); // located
		PostNewShowActivity post = openPost();
		// a second photo from the album (cropped), a third from the camera, then cropped
		post.findViewById(R.id.show_post_row_add_new).performClick();
		post.findViewById(R.id.main_album_txt).performClick();
		answerPhoto(post);
		post.findViewById(R.id.show_post_row_add_new).performClick();
		post.findViewById(R.id.main_camera_txt).performClick();
		answerPhoto(post);
		answerPhoto(post);
		// With three photos, the row holds four children.
		assertEquals(4, ((ViewGroup) post.findViewById(R.id.showpost_row_photo_lay)).getChildCount());

		EditText text = post.findViewById(R.id.showpost_row_shuo_edt);
		text.setText("新买的鞋");
		// the third photo's delete mark: the typed text stays
		ViewGroup row = post.findViewById(R.id.showpost_row_photo_lay);
		// Child 2 is the third photo.
		row.getChildAt(2).findViewById(R.id.show_edit_delete).performClick();
		assertEquals(3, row.getChildCount());
		assertEquals("新买的鞋", text.getText().toString());
		// The numbers given to TagBean are the tag types that come back in the stored tags: 9 for
		// category and 1 for brand.
		TagBean category = new TagBean(9);
		category.setTag("运动鞋");
		answer(post, R.id.showpost_row_class_lay, category);
		TagBean brand = new TagBean(1);
		brand.setTag("耐克");
		answer(post, R.id.showpost_row_brand_lay, brand);
		GeoBean place = new GeoBean();
		place.setAddress("北京市东城区王府井大街");
		place.setLat(39.91446);
		place.setLng(116.41086);
		place.setProvID("1");
		place.setCityCode("010");
		answer(post, R.id.showpost_row_where_lay, place);
		post.findViewById(R.id.newshow_row_more_params).performClick();
		((EditText) post.findViewById(R.id.newshow_row_buy_edt)).setText("买 http://shop.example/Item?id=AbC7");
		((EditText) post.findViewById(R.id.newshow_row_price_edt)).setText("399");

		post.findViewById(R.id.post_newshow_ok_btn).performClick();
		Wait.until(post::isFinishing);

		Intent detail = shadowOf(post).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		String url = detail.getStringExtra("intentparam");
		// The show id is the text after "showid=", whose seven characters are skipped.
		int showid = Integer.parseInt(url.substring(url.indexOf("showid=") + 7));
		// Idling lets the home screen's queued fragment change run before its fragments are read.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment disc = home.getSupportFragmentManager().findFragmentById(R.id.main_home_fragment);
		assertTrue(disc instanceof MainDiscoveryFragment && disc.isHidden()); // home shows the shaishai tab

		JSONObject show = lastShowOf(me);
		assertEquals(showid, show.getInt("showid"));
		assertEquals("399", show.getString("price"));
		assertEquals("010", show.getString("cityid"));
		assertEquals(2, show.getJSONObject("data").getInt("storynum"));
		// Expected order: category, brand, link, place, a tag joining brand, the ui_pai string and
		// category, and last the text.
		assertEquals("9:运动鞋 1:耐克 7:http://shop.example/Item?id=AbC7 2:北京市东城区王府井大街 10:耐克"
				+ post.getString(R.string.ui_pai) + "运动鞋 4:新买的鞋 ", tags(show));
		// The cover path is joined to the image host; 200 shows that the upload reached the
		// server.
		HttpURLConnection cover = (HttpURLConnection) new URL("http://img.showapp.example" + show.getString("cover")).openConnection();
		assertEquals(200, cover.getResponseCode());
	}

	@Test
	public void postWithoutTextOrCategoryIsRefusedWithItsHint() {
		// without its extra the screen closes
		assertTrue(Robolectric.buildActivity(PostNewShowActivity.class, new Intent()).setup().get().isFinishing());
		Session.signIn("13900002202", "晒客乙", "pass2202");
		PostNewShowActivity post = openPost();
		post.findViewById(R.id.post_newshow_ok_btn).performClick();
		// The missing text is reported first; the category hint comes only once text is given.
		assertEquals(post.getString(R.string.post_no_shuo), ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.show_edit_text).performClick(); // one text card per photo
		((EditText) post.findViewById(R.id.show_vert_edit_edt)).setText("没有分类");
		post.findViewById(R.id.post_newshow_ok_btn).performClick();
		assertEquals(post.getString(R.string.post_cate_add), ShadowToast.getTextOfLatestToast());
		// Neither refusal closes the screen or starts another one.
		assertTrue(!post.isFinishing() && shadowOf(post).getNextStartedActivity() == null);
	}

	@Test
	public void deletedPhotosKeepTheTextAndAPostWithNoPhotoIsRefused() {
		Session.signIn("13900002203", "删图客", "pass2203");
		PostNewShowActivity post = openPost();
		post.findViewById(R.id.main_camera_txt).performClick(); // backed out of the camera: no crop
		// Cancelling the camera must not start a crop.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(post).getNextStartedActivity());
		post.findViewById(R.id.main_album_txt).performClick();
		answerPhoto(post);
		((ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/media/7")));
		post.findViewById(R.id.newshow_row_pasteurl_txt).performClick(); // an image: no link
		assertEquals("", ((EditText) post.findViewById(R.id.newshow_row_buy_edt)).getText().toString());

		EditText text = post.findViewById(R.id.showpost_row_shuo_edt);
		text.setText("照片都删了");
		ViewGroup row = post.findViewById(R.id.showpost_row_photo_lay);
		// Index 0 is used twice, because the first deletion moves the next photo to the front;
		// both photos are gone afterwards.
		row.getChildAt(0).findViewById(R.id.show_edit_delete).performClick(); // the cover first
		row.getChildAt(0).findViewById(R.id.show_edit_delete).performClick();
		assertEquals("照片都删了", text.getText().toString());
		TagBean category = new TagBean(9);
		category.setTag("外套");
		answer(post, R.id.showpost_row_class_lay, category);
		post.findViewById(R.id.post_newshow_ok_btn).performClick();
		// Text and category are set, so the refusal comes only from having no photo.
		assertEquals(post.getString(R.string.post_no_cover), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPostThatFailedAfterTheUploadGoesOutOnTheNextTap() {
		Session.signIn("13900002204", "重发客", "pass2204");
		PostNewShowActivity post = openPost();
		((EditText) post.findViewById(R.id.showpost_row_shuo_edt)).setText("再发一次");
		TagBean category = new TagBean(9);
		category.setTag("外套");
		answer(post, R.id.showpost_row_class_lay, category);
		// The first publish fails offline; the second tap, with the network back, must finish the
		// screen.
		publishOffline(post, R.id.post_newshow_ok_btn);
		post.findViewById(R.id.post_newshow_ok_btn).performClick();
		Wait.until(post::isFinishing);
	}
}
