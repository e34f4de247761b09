/*
 * Exercises the settings screen reached from the profile screen: account labels, the inviter
 * panel, the about and feedback links, clearing the image cache and signing off. Each test starts
 * the test server and opens settings through open(). open() clicks the profile screen's settings
 * button and builds SettingsHomeActivity from the Intent that click started. The profile activity
 * stays in a field so the sign-off test can check it closes too.
 */
package android.twohou.com;

import static android.twohou.com.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bean.UserSimpleBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import httpcontrol.ErrorMsg;
import support.Backend;
import support.Session;
import support.Wait;
import utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsHomeActivityTest {
	private TwoApplication app;
	/**
	 * Set by open(); signing off must finish this activity as well as settings.
	 */
	private ProfileHomeActivity profile;

	@Before
	public void setUp() {
		// Started before each test so every screen and helper below reaches the test server.
		Backend.start();
		app = TwoApplication.getInstance();
	}

	// As the app goes there: profile screen, then its settings button.
	private SettingsHomeActivity open() {
		profile = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		profile.findViewById(R.id.profile_btn_settings).performClick();
		// Building from the started Intent keeps any extras the profile screen added.
		return Robolectric.buildActivity(SettingsHomeActivity.class,
				Shadows.shadowOf(profile).getNextStartedActivity()).setup().get();
	}

	private static String text(SettingsHomeActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowAccountAndTakeInviteCode() {
		int inviter = Session.signIn("13806060301", "邀请人0301", "pwd").getUid();
		// The second sign-in is the account the screen shows, as the uid assertion below proves;
		// the first only supplies an inviter uid.
		int uid = Session.signIn("13806060302", "设置0302", "pwd").getUid();
		// Saved before open() so the account-type label can read it when the screen is created.
		SPUtil.saveString(SPUtil.getDefaultSP(app), "platname", app.getString(R.string.reg_two_acc));
		SettingsHomeActivity s = open();
		assertEquals(app.getString(R.string.app_version, "1.0"), text(s, R.id.setting_ver_txt));
		assertEquals(app.getString(R.string.setting_acc_type) + "(" + app.getString(R.string.reg_two_acc) + ")",
				text(s, R.id.setting_account_type));
		assertEquals(app.getString(R.string.setting_myid) + uid, text(s, R.id.setting_edit_mycode));

		View panel = s.findViewById(R.id.settings_btm_lay);
		s.findViewById(R.id.setting_my_invitor).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Entering one's own uid is refused by the server with error code UC026, shown as a toast.
		type(s, R.id.user_invite_code_edt, "" + uid);
		s.findViewById(R.id.user_invite_ok_txt).performClick();
		// The invite call is asynchronous, so the toast is polled for instead of read once.
		Wait.until(() -> ErrorMsg.getErrorMessage("UC026").equals(ShadowToast.getTextOfLatestToast()));

		// The same label opens the panel again for the second attempt.
		s.findViewById(R.id.setting_my_invitor).performClick();
		type(s, R.id.user_invite_code_edt, "" + inviter);
		s.findViewById(R.id.user_invite_ok_txt).performClick();
		Wait.until(() -> app.getString(R.string.hint_invited_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, panel.getVisibility());
		// On success the panel hides and the label shows the inviter's uid.
		assertEquals(app.getString(R.string.setting_invitor, "" + inviter), text(s, R.id.setting_my_invitor));
		// now the label opens the inviter's page
		s.findViewById(R.id.setting_my_invitor).performClick();
		Intent page = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(UserHomePageActivity.class.getName(), page.getComponent().getClassName());
		// The started page gets the inviter as a UserSimpleBean under "intentparam".
		assertEquals(inviter, ((UserSimpleBean) page.getSerializableExtra("intentparam")).getUid());
	}

	@Test
	public void settingsPagesCacheAndSignOff() throws Exception {
		Session.signIn("13806060303", "设置0303", "pwd");
		Robolectric.buildActivity(MainHomeActivity.class).setup(); // wipes the user on sign-off
		SettingsHomeActivity s = open();
		// Idling lets the cache size computed on open reach the label; an empty cache reads
		// 0.000B.
		Shadows.shadowOf(Looper.getMainLooper()).idle(); // the photo cache is empty
		assertEquals(app.getString(R.string.setting_clear_cache) + " (0.000B)", text(s, R.id.setting_cache_clear));

		s.findViewById(R.id.setting_about).performClick();
		Intent about = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(TwoHouBrowserActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://m.appsite.example/about.php?do=", about.getStringExtra("intentparam"));
		s.findViewById(R.id.setting_feedback).performClick();
		// Feedback goes through a chooser, not a fixed app.
		assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(s).getNextStartedActivity().getAction());

		File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
		dir.mkdirs();
		File cached = new File(dir, "img1");
		// An empty file is enough, because the test checks that the file is gone, not a size.
		new FileOutputStream(cached).close();
		s.findViewById(R.id.setting_cache_clear).performClick();
		assertEquals(app.getString(R.string.setting_clear_cache_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		s.findViewById(R.id.setting_logoff_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Sign-off only proceeds through the confirmation dialog's positive button.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sign-off finishes both settings and the profile screen that opened it, and resets the
		// app's uid to 0.
		Wait.until(() -> s.isFinishing() && profile.isFinishing() && app.getUid() == 0);
		// The uid kept in shared preferences is cleared as well.
		assertEquals(0, SPUtil.getInt(SPUtil.getDefaultSP(app), "uid"));
	}

	@Test
	public void settingsWhenSignedOff() {
		// No sign-in happens in this test, so the screen opens signed out.
		SettingsHomeActivity s = open();
		assertEquals(View.GONE, s.findViewById(R.id.setting_logoff_btn).getVisibility());
		assertEquals(app.getString(R.string.setting_acc_type) + app.getString(R.string.login_offline),
				text(s, R.id.setting_account_type));
		s.findViewById(R.id.setting_edit_profile).performClick();
		assertEquals(app.getString(R.string.hint_offline), ShadowToast.getTextOfLatestToast());
		// Editing the profile is refused: the toast appears and no activity starts.
		assertEquals(null, Shadows.shadowOf(s).getNextStartedActivity());
	}
}
