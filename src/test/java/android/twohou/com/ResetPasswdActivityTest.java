/*
 * Covers the lost-password path from the login screen. An existing account is signed off, its
 * phone gets an SMS code, and the reset screen takes the code and a new password. Both tests then
 * log in through the same login activity kept in a field, which shows which password the server
 * holds.
 */
package android.twohou.com;

import static android.twohou.com.LoginActivityTest.type;
import static android.twohou.com.RegisterActivityTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.twohou.com.base.TwoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import support.Backend;
import support.Session;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswdActivityTest {
	private TwoApplication app;
	private LoginActivity login;

	@Before
	public void setUp() {
		Backend.start();
		app = TwoApplication.getInstance();
	}

	// A signed-off user on the login screen taps "lost password".
	private ResetPasswdActivity openFromLogin(String phone) {
		// Leaves an account with password oldpass on the server. The nickname uses the digits from
		// index 7 on, so 13806060201 gives 忘记0201.
		Session.signIn(phone, "忘记" + phone.substring(7), "oldpass");
		// Clearing the uid and storing the info back leaves the app signed off, so the login
		// screen opens as it would for a signed-off user.
		app.getUserInfo().setUid(0);
		app.setUserInfo(app.getUserInfo());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_lost_pwd).performClick();
		ResetPasswdActivity reset = Robolectric.buildActivity(ResetPasswdActivity.class,
				Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
		type(reset, R.id.pwd_reset_mob_input, phone);
		// This tap requests the SMS code that smsCode later reads from the log.
		reset.findViewById(R.id.pwd_reset_ret_time).performClick();
		return reset;
	}

	private void logIn(String phone, String pwd) {
		type(login, R.id.reg_mob_verify_input, phone);
		type(login, R.id.login_pwd_input, pwd);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	@Test
	public void resetPasswordThenNewPasswordLogsIn() {
		ResetPasswdActivity reset = openFromLogin("13806060201");
		type(reset, R.id.pwd_mms_cfm_input, smsCode("13806060201"));
		type(reset, R.id.pwd_reset_newpwd_input, "newpass");
		reset.findViewById(R.id.pwd_reset_action_btn).performClick();
		Wait.until(reset::isFinishing);
		assertEquals(app.getString(R.string.reg_reset_ok), ShadowToast.getTextOfLatestToast());

		logIn("13806060201", "newpass");
		Wait.until(login::isFinishing);
		assertEquals("13806060201", app.getUserInfo().getAccount());
	}

	@Test
	public void resetRefusesEmptyPasswordAndWrongCode() {
		ResetPasswdActivity reset = openFromLogin("13806060202");
		String code = smsCode("13806060202");
		type(reset, R.id.pwd_mms_cfm_input, code);
		// A code with no new password is refused with a toast right away, so no wait is needed.
		reset.findViewById(R.id.pwd_reset_action_btn).performClick();
		assertEquals(app.getString(R.string.reg_pwd_cmfnew), ShadowToast.getTextOfLatestToast());

		type(reset, R.id.pwd_mms_cfm_input, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.pwd_reset_newpwd_input, "newpass");
		reset.findViewById(R.id.pwd_reset_action_btn).performClick();
		Wait.until(() -> app.getString(R.string.hint_bad_mms).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reset.isFinishing());
		// the old password still holds
		logIn("13806060202", "oldpass");
		Wait.until(login::isFinishing);
		assertEquals(app.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
	}
}
