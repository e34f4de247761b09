/*
 * Walks registration end to end. LoginActivity's fast-register link opens the screen, a phone
 * number gets an SMS code, the code unlocks the nickname and password step, and submit signs the
 * new user in. The code is read back from log lines tagged AVOSCloud. Each test starts the backend
 * first. The second test checks the local refusal toasts and the refusal for a user who is already
 * signed in.
 */
package android.twohou.com;

import static android.twohou.com.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.twohou.com.base.TwoApplication;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Wait;
import utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private TwoApplication app;

	@Before
	public void setUp() {
		// The backend is started before each test so the control calls made by the screens get
		// answers.
		Backend.start();
		app = TwoApplication.getInstance();
	}

	// The code the AVOS stand-in "sent" to the phone, from its log.
	static String smsCode(String phone) {
		// The SMS may be logged after the tap returns, so this polls the log. The code is the last
		// six characters of the newest matching message; a line ending in 123456 gives 123456.
		Wait.until(() -> lastSms(phone) != null);
		String msg = lastSms(phone);
		return msg.substring(msg.length() - 6);
	}

	private static String lastSms(String phone) {
		// Scans every AVOSCloud log line and keeps the last one that mentions the phone, so a
		// resent code wins; null means none has been logged yet.
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVOSCloud")) {
			if (item.msg.contains(phone)) {
				found = item.msg;
			}
		}
		return found;
	}

	private RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_fast_reg).performClick();
		assertTrue(login.isFinishing());
		// The register screen is built from the intent LoginActivity started, so it gets the same
		// extras a real tap would pass.
		return Robolectric.buildActivity(RegisterActivity.class,
				Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void registerWithSmsCodeStoresUserAndTellsProfile() {
		// The profile screen is created before registering, so it is live when registration
		// completes and can drop its mask.
		ProfileHomeActivity profile = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		RegisterActivity reg = openFromLogin();
		type(reg, R.id.reg_mob_input, "13806060101");
		click(reg, R.id.reg_rest_time);
		type(reg, R.id.reg_mms_input, smsCode("13806060101"));
		click(reg, R.id.reg_next_btn);
		View step2 = reg.findViewById(R.id.reg_nickpwd_lay);
		// The code is checked by the server, so the second step appears only after that answer.
		Wait.until(() -> step2.getVisibility() == View.VISIBLE);
		type(reg, R.id.reg_nickname_input, "新人0101");
		type(reg, R.id.reg_addpwd_input, "pass0101");
		type(reg, R.id.reg_confirmpwd_input, "pass0101");
		click(reg, R.id.reg_submit_btn);
		Wait.until(reg::isFinishing);

		assertEquals(app.getString(R.string.reg_success), ShadowToast.getTextOfLatestToast());
		assertTrue(app.getUid() > 0);
		assertEquals("新人0101", app.getUserInfo().getNickname());
		assertEquals("13806060101", app.getUserInfo().getAccount());
		// Registration also stores the platform name for this account type in default shared
		// preferences.
		assertEquals(app.getString(R.string.reg_two_acc), SPUtil.getString(SPUtil.getDefaultSP(app), "platname"));
		Wait.until(() -> profile.findViewById(R.id.profile_offline_mask).getVisibility() == View.GONE);
		// the server holds the account: its password logs in as the same user
		int uid = app.getUid();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.reg_mob_verify_input, "13806060101");
		type(login, R.id.login_pwd_input, "pass0101");
		click(login, R.id.login_login_btn);
		Wait.until(login::isFinishing);
		assertEquals(uid, app.getUid());
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity reg = openFromLogin();
		// Seven digits are refused with a toast before any code is requested.
		type(reg, R.id.reg_mob_input, "1380606");
		click(reg, R.id.reg_rest_time);
		assertEquals(app.getString(R.string.reg_mob_input), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_mob_input, "13806060102");
		click(reg, R.id.reg_next_btn);
		assertEquals(app.getString(R.string.reg_code_input), ShadowToast.getTextOfLatestToast());
		click(reg, R.id.reg_rest_time);
		String code = smsCode("13806060102");
		// Picks a six-digit code that differs from the real one, so the server must reject it
		// whichever code was sent.
		type(reg, R.id.reg_mms_input, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.reg_next_btn);
		// The rejection comes back from the server, so the toast is awaited, and the second step
		// stays hidden.
		Wait.until(() -> app.getString(R.string.hint_bad_mms).equals(ShadowToast.getTextOfLatestToast()));
		View step2 = reg.findViewById(R.id.reg_nickpwd_lay);
		assertEquals(View.GONE, step2.getVisibility());

		type(reg, R.id.reg_mms_input, code);
		click(reg, R.id.reg_next_btn);
		Wait.until(() -> step2.getVisibility() == View.VISIBLE);
		// The nickname is left empty so this submit is refused locally; the next submit is refused
		// for a confirm password that differs.
		type(reg, R.id.reg_addpwd_input, "pass0102");
		type(reg, R.id.reg_confirmpwd_input, "pass0102");
		click(reg, R.id.reg_submit_btn);
		assertEquals(app.getString(R.string.reg_nick_needed), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_nickname_input, "新人0102");
		type(reg, R.id.reg_confirmpwd_input, "other");
		click(reg, R.id.reg_submit_btn);
		assertEquals(app.getString(R.string.reg_pwd_diff), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// A uid of 0 shows that none of the refused steps signed an account in.
		assertEquals(0, app.getUid());

		// a signed-in user cannot register again
		app.getUserInfo().setUid(7);
		Activity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(app.getString(R.string.err_offline_reg), ShadowToast.getTextOfLatestToast());
	}
}
