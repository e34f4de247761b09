/*
 * Drives the profile-edit screen end to end against the test server: the date dialog, the avatar
 * menu, the camera and album pickers with their crop step, and the save button. It then checks
 * what the server and the app's cached user hold. answerPicker plays the part of the picker and
 * camera apps. It writes an image file to the Uri the screen asked for and answers with no result
 * data, so the screen must read the photo from that file. Every test needs mounted external
 * storage, which setUp sets before any activity is built.
 */
package android.twohou.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import bean.UserInfoBean;
import httpcontrol.UserControl;
import support.Calls;
import support.Session;
import support.Wait;
import utils.AppUtil;
import utils.CalendarUtil;
import utils.SystemUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingProfileActivityTest {

	@Before
	public void setUp() {
		// an SD card: the app keeps its photos and avatars there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** What the picker app does: writes a JPEG where the intent's EXTRA_OUTPUT says, then answers RESULT_OK. */
	private static void answerPicker(Activity act, Intent started, int color) throws Exception {
		// The screen must pass a file Uri here, since getPath turns it into a plain filesystem
		// path; if the extra is absent, the call below fails with a NullPointerException.
		Uri out = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// Each caller passes a different colour, so the camera photo and the crop result are
		// different files.
		bmp.eraseColor(color);
		try (FileOutputStream fo = new FileOutputStream(out.getPath())) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fo);
		}
		// The result Intent is null, so only the file written above carries the image.
		Shadows.shadowOf(act).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** J11: birthday from the date dialog, avatar from the album (cropped), upload, updateUserInfo. */
	@Test
	public void saveBirthdayAndAlbumAvatar() throws Exception {
		UserInfoBean me = Session.signIn("13900011101", "资料甲", "secret11");
		SettingProfileActivity act = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
		TextView txtBirth = act.findViewById(R.id.edit_pro_birth_date_txt);
		// With no stored birthday, the label shows the placeholder string.
		assertEquals(act.getString(R.string.setting_birth_not), txtBirth.getText().toString());

		act.findViewById(R.id.edit_pro_birth_lay).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) Shadows.shadowOf(dlg).getView()).updateDate(1990, 4, 20);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's date callback before the label is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// DatePicker months are zero-based, so updateDate(1990, 4, 20) means 20 May and the label
		// is compared with getCombineDate(1990, 5, 20).
		assertEquals(CalendarUtil.getCombineDate(1990, 5, 20), txtBirth.getText().toString());

		act.findViewById(R.id.edit_my_avatar_txt).performClick();
		// Tapping the avatar text shows the panel that holds the camera and album options.
		assertEquals(View.VISIBLE, act.findViewById(R.id.edit_pro_subviews_lay).getVisibility());
		act.findViewById(R.id.img_album_txt).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The crop request travels as the string "true", not as a boolean extra.
		assertEquals("true", pick.intent.getStringExtra("crop"));
		answerPicker(act, pick.intent, Color.RED);

		act.findViewById(R.id.edit_pro_save_txt).performClick();
		File local = new File(SystemUtil.getAvatarFile(me.getUid()));
		// getLatestDialog is read again on every poll, so the wait ends once the avatar file
		// exists and the saving dialog has been dismissed.
		Wait.until(() -> local.exists() && ShadowAlertDialog.getLatestDialog().isShowing() == false);
		// saved again with nothing changed: the stored birthday is sent, not a default
		Robolectric.buildActivity(SettingProfileActivity.class).setup().get()
				.findViewById(R.id.edit_pro_save_txt).performClick();
		// The dialog is taken right after the click, so it is the one this second save opened.
		AlertDialog saving = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Wait.until(() -> saving.isShowing() == false);

		// the server now holds the birthday and serves the uploaded avatar
		UserInfoBean got = (UserInfoBean) Calls.call(h -> new UserControl(act, h).getUserSelfInfo(me.getUid(),
				me.getDevice())).obj;
		// The birthday is one number, year*10000 + month*100 + day: 1990*10000 + 5*100 + 20 =
		// 19900520.
		assertEquals(19900520, got.getBirthday());
		// The app's cached user must hold the same value as the server after the save.
		assertEquals(19900520, TwoApplication.getInstance().getUserInfo().getBirthday());
		try (InputStream in = new URL(AppUtil.getUserAvatarUrl(me.getUid())).openStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			// Equal bytes show the server serves exactly the file the screen wrote locally and
			// uploaded.
			assertArrayEquals(Files.readAllBytes(local.toPath()), bytes.toByteArray());
		}
	}

	/** J11 branches: signed out the avatar menu is refused; the camera photo goes through the crop step. */
	@Test
	public void avatarMenuNeedsLoginAndCameraIsCropped() throws Exception {
		// The activity is built before any sign-in, so the screen starts signed out.
		SettingProfileActivity act = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
		act.findViewById(R.id.edit_pro_avatar_img).performClick();
		assertEquals(act.getString(R.string.hint_offline), ShadowToast.getTextOfLatestToast());
		// While the menu is refused, its camera option is not in the view tree at all.
		assertNull(act.findViewById(R.id.img_camera_txt));

		// The sign-in comes after the activity is built, which shows the login check is made when
		// the avatar is tapped.
		UserInfoBean me = Session.signIn("13900011102", "资料乙", "secret12");
		// a cancelled camera starts no crop; after a cancelled album crop, save sends the profile only
		act.findViewById(R.id.edit_pro_avatar_img).performClick();
		act.findViewById(R.id.img_camera_txt).performClick();
		Shadows.shadowOf(act).receiveResult(Shadows.shadowOf(act).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// A null here means the cancelled camera result started no further activity, not even a
		// crop.
		assertNull(Shadows.shadowOf(act).getNextStartedActivityForResult());
		act.findViewById(R.id.edit_pro_avatar_img).performClick();
		act.findViewById(R.id.img_album_txt).performClick();
		Shadows.shadowOf(act).receiveResult(Shadows.shadowOf(act).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		act.findViewById(R.id.edit_pro_save_txt).performClick();
		AlertDialog saving = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The save dialog shows the profile-loading message.
		assertEquals(act.getString(R.string.hint_profile_loading), Shadows.shadowOf(saving).getMessage().toString());
		Wait.until(() -> saving.isShowing() == false);

		act.findViewById(R.id.edit_pro_avatar_img).performClick();
		act.findViewById(R.id.img_camera_txt).performClick();
		ShadowActivity.IntentForResult cam = Shadows.shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		answerPicker(act, cam.intent, Color.BLUE);
		// After a successful shot, the screen starts a crop activity itself.
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop works on the very file the camera wrote.
		assertEquals(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		// The crop result goes to the crop intent's own EXTRA_OUTPUT, in a third colour.
		answerPicker(act, crop.intent, Color.GREEN);

		act.findViewById(R.id.edit_pro_save_txt).performClick();
		File local = new File(SystemUtil.getAvatarFile(me.getUid()));
		Wait.until(local::exists);
	}
}
