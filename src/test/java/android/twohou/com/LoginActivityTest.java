/*
 * Robolectric tests that drive LoginActivity against the local test backend: phone login with
 * good, empty and wrong input, and the three open-platform buttons. The phone tests create the
 * server account through Session, then clear the app's uid so the screen starts logged out. The
 * login helper builds a fresh screen, fills its two inputs and clicks the login button. Wait then
 * polls until the asynchronous reply finishes the activity or shows a toast. Results are checked
 * on the application object, the default SharedPreferences and, for open logins, the avatar
 * server.
 */
package android.twohou.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import httpcontrol.ErrorMsg;
import support.Backend;
import support.Session;
import support.Wait;
import utils.AppUtil;
import utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private TwoApplication app;

	@Before
	public void setUp() {
		// Runs before every test so the app's requests have a server to answer; the open-login
		// test calls start() again to read its port.
		Backend.start();
		app = TwoApplication.getInstance();
	}

	// The account exists on the server, the app holds no user yet.
	private int account(String mobile, String pwd) {
		// The display name is "登录" plus the last four digits of the number: substring(7) of
		// "13900006001" is "6001".
		int uid = Session.signIn(mobile, "登录" + mobile.substring(7), pwd).getUid();
		// setUserInfo is called with the same bean after the uid is zeroed, so the change goes
		// through the app's setter and not only the bean.
		app.getUserInfo().setUid(0);
		app.setUserInfo(app.getUserInfo());
		return uid;
	}

	/**
	 * Casts the found view, so id must name an EditText on the screen.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The click only starts the login; callers wait for the toast or for isFinishing themselves.
	 */
	private LoginActivity login(String mobile, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.reg_mob_verify_input, mobile);
		type(login, R.id.login_pwd_input, pwd);
		login.findViewById(R.id.login_login_btn).performClick();
		return login;
	}

	@Test
	public void phoneLoginStoresUserAndTellsProfile() {
		int uid = account("13900006001", "secret1");
		// The profile screen is built before login, so the later check on the same mask shows that
		// it reacts to the login without being rebuilt.
		ProfileHomeActivity profile = Robolectric.buildActivity(ProfileHomeActivity.class).setup().get();
		View mask = profile.findViewById(R.id.profile_offline_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());

		LoginActivity login = login("13900006001", "secret1");
		// The server reply is asynchronous, so the asserts run only once the screen has finished
		// itself.
		Wait.until(login::isFinishing);
		assertEquals(app.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(uid, app.getUid());
		assertEquals(uid, SPUtil.getInt(SPUtil.getDefaultSP(app), "uid"));
		assertEquals("13900006001", app.getUserInfo().getAccount());
		assertEquals(app.getString(R.string.reg_two_acc), SPUtil.getString(SPUtil.getDefaultSP(app), "platname"));
		Wait.until(() -> mask.getVisibility() == View.GONE);
	}

	@Test
	public void phoneLoginRefusesEmptyFieldsAndWrongPassword() {
		account("13900006002", "secret2");
		// The empty-field toasts are checked without Wait, so these checks happen on the device
		// before any request; the mobile is checked before the password.
		LoginActivity login = login("", "secret2");
		assertEquals(app.getString(R.string.reg_mob_input), ShadowToast.getTextOfLatestToast());
		type(login, R.id.reg_mob_verify_input, "13900006002");
		type(login, R.id.login_pwd_input, "");
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals(app.getString(R.string.reg_pwd_empty), ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_pwd_input, "wrong");
		login.findViewById(R.id.login_login_btn).performClick();
		// The wrong password is refused by the server, so the test waits for the toast that
		// ErrorMsg maps from that code.
		String wrong = ErrorMsg.getErrorMessage("UC020");
		Wait.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.getUid());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void openLoginStoresUserAndUploadsHeadImage() throws Exception {
		// Parallel arrays: index i pairs a platform button with the platname string expected after
		// its login.
		int[] buttons = { R.id.login_sina_btn, R.id.login_qq_btn, R.id.login_weixin_btn };
		int[] types = { R.string.reg_acctype_weibo, R.string.reg_acctype_qq, R.string.reg_acctype_weixin };
		Set<Integer> uids = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			Wait.until(login::isFinishing);
			int uid = app.getUid();
			// HashSet.add returns false on a repeat, so each platform must produce a new positive
			// uid.
			assertTrue(uid > 0 && uids.add(uid)); // a new user for each platform
			assertEquals(app.getString(types[i]), SPUtil.getString(SPUtil.getDefaultSP(app), "platname"));
			// the head image now lies on the avatar server under the user's avatar name
			URL url = new URL(AppUtil.getUserAvatarUrl(uid));
			// Sent through an HTTP proxy on the backend's port, so the avatar URL's host is
			// answered by the local backend.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
					Backend.start().getPort()));
			assertEquals(200, ((HttpURLConnection) url.openConnection(proxy)).getResponseCode());
		}
	}
}
