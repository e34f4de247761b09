/*
 * Checks UserControl's registration, login, password reset, profile and open-platform login
 * against the local server. Passwords travel as MD5 strings from SecurityUtil, and each test reads
 * replies in call order through Replies. Steps build on each other: a reset must make the old
 * password fail and the new one succeed, and a profile update must show in the home info read
 * afterwards. Refused calls are checked through the error code carried as the message obj.
 */
package httpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.twohou.com.base.TwoApplication;

import bean.UserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Backend;
import support.Session;
import utils.SecurityUtil;

@RunWith(RobolectricTestRunner.class)
public class UserControlTest {
	private static final String DEV = "dev-user";
	private Replies replies;
	private UserControl control;

	@Before
	public void setUp() {
		Backend.start();
		replies = new Replies();
		control = new UserControl(TwoApplication.getInstance(), replies.handler);
	}

	@Test
	public void registerLogInAndResetPassword() {
		// The same MD5 string is used to register and to log in; a different MD5 counts as a wrong
		// password.
		String mobile = "13910030001", md5 = SecurityUtil.EncryptToMD5("secret1");
		control.registerMobileUserNow(mobile, "注册一号", md5, DEV, 1, "test", 2, 1, "15", "021");
		UserInfoBean reg = (UserInfoBean) replies.next(MsgCode.REGISTER_USER_OK);
		assertTrue(reg.getUid() > 0);
		assertNotEquals("", reg.getToken());
		// Registering the same mobile again is refused with UC003.
		control.registerMobileUserNow(mobile, "注册二号", md5, DEV, 1, "test", 2, 1, "15", "021");
		assertEquals("UC003", replies.next(MsgCode.REGISTER_USER_ERROR));

		// A wrong password gives UC020 and an unknown mobile gives UC008.
		control.mobileLogin(mobile, SecurityUtil.EncryptToMD5("wrong"), DEV, 1);
		assertEquals("UC020", replies.next(MsgCode.MOBILE_LOGIN_ERROR));
		control.mobileLogin("13910039999", md5, DEV, 1);
		assertEquals("UC008", replies.next(MsgCode.MOBILE_LOGIN_ERROR));
		control.mobileLogin(mobile, md5, DEV, 1);
		UserInfoBean in = (UserInfoBean) replies.next(MsgCode.MOBILE_LOGIN_OK);
		assertEquals(reg.getUid(), in.getUid());
		assertEquals(mobile, in.getAccount());
		assertEquals("注册一号", in.getNickname());
		assertEquals("15", in.getProvinceID());
		assertNotEquals("", in.getToken());
		assertNotNull(in.getDataBean());

		String md5New = SecurityUtil.EncryptToMD5("secret2");
		// A reset returns the user with the same uid; an unknown mobile gives UC029, and
		// afterwards only the new password logs in.
		control.resetUserMobilePasswd(mobile, md5New, DEV);
		assertEquals(reg.getUid(), ((UserInfoBean) replies.next(MsgCode.RESET_MOBILE_PWD_OK)).getUid());
		control.resetUserMobilePasswd("13910039999", md5New, DEV);
		assertEquals("UC029", replies.next(MsgCode.RESET_MOBILE_PWD_ERROR));
		control.mobileLogin(mobile, md5, DEV, 1);
		assertEquals("UC020", replies.next(MsgCode.MOBILE_LOGIN_ERROR));
		control.mobileLogin(mobile, md5New, DEV, 1);
		assertEquals(reg.getUid(), ((UserInfoBean) replies.next(MsgCode.MOBILE_LOGIN_OK)).getUid());
	}

	@Test
	public void profilesShowTheUpdatedDetails() {
		UserInfoBean me = Session.signIn("13910030002", "资料一号", "secret");
		int uid = me.getUid();
		// Own profile carries the token from sign-in; another user's home info, read below,
		// carries an empty token.
		control.getUserSelfInfo(uid, DEV);
		UserInfoBean self = (UserInfoBean) replies.next(MsgCode.GET_MY_PROFILE_OK);
		assertEquals(uid, self.getUid());
		assertEquals(me.getToken(), self.getToken());
		assertNotNull(self.getDataBean());

		// The birthday is an int such as 19900102 and comes back unchanged in the home info, as
		// does the hometown "15".
		control.updateUserProfile(uid, 19900102, DEV, "15", null, "", "15", "021");
		assertEquals(uid, ((UserInfoBean) replies.next(MsgCode.UPDATE_USER_INFO_OK)).getUid());
		control.getUserHomeInfoData(0, uid, DEV);
		UserInfoBean home = (UserInfoBean) replies.next(MsgCode.GET_USER_HOME_INFO_OK);
		assertEquals(uid, home.getUid());
		assertEquals("资料一号", home.getNickname());
		assertEquals(19900102, home.getBirthday());
		assertEquals("15", home.getHomeTown());
		assertEquals("", home.getToken());
		assertEquals(0, home.getDataBean().getFansNum());

		// Unknown uid 999999 gives UC012 for home info, UC008 for own profile and UC011 for an
		// update.
		control.getUserHomeInfoData(uid, 999999, DEV);
		assertEquals("UC012", replies.next(MsgCode.GET_USER_HOME_INFO_ERROR));
		control.getUserSelfInfo(999999, DEV);
		assertEquals("UC008", replies.next(MsgCode.GET_MY_PROFILE_ERROR));
		control.updateUserProfile(999999, 19900102, DEV, "15", null, "", "15", "021");
		assertEquals("UC011", replies.next(MsgCode.UPDATE_USER_INFO_ERROR));
	}

	@Test
	public void openLoginKeepsOneUserPerOpenId() {
		// Logging in twice with the same open id returns the same uid; a null open id is refused
		// with UC025.
		control.openPlatformUidLogin(5, "开放一号", "qq-t3-0001", 1, "test", 2, "上海", "上海", null, "1", DEV);
		UserInfoBean first = (UserInfoBean) replies.next(MsgCode.OPEN_UID_LOGIN_OK);
		assertTrue(first.getUid() > 0);
		assertNotEquals("", first.getToken());
		assertNotNull(first.getDataBean());
		control.openPlatformUidLogin(5, "开放一号", "qq-t3-0001", 1, "test", 2, "上海", "上海", null, "1", DEV);
		assertEquals(first.getUid(), ((UserInfoBean) replies.next(MsgCode.OPEN_UID_LOGIN_OK)).getUid());
		control.openPlatformUidLogin(5, "开放一号", null, 1, "test", 2, "上海", "上海", null, "1", DEV);
		assertEquals("UC025", replies.next(MsgCode.OPEN_UID_LOGIN_ERROR));
	}
}
