package support;

import android.os.Message;
import android.twohou.com.base.TwoApplication;

import bean.UserInfoBean;
import httpcontrol.UserControl;
import utils.SecurityUtil;

/**
 * Registers a user on the replacement server through the app's own UserControl, logs it in and keeps
 * it as the current user the way LoginActivity does (TwoApplication.setUserInfo).
 */
public final class Session {
	private Session() {
	}

	public static UserInfoBean signIn(String mobile, String nickname, String password) {
		Backend.start();
		TwoApplication app = TwoApplication.getInstance();
		String device = app.getDevice();
		String md5 = SecurityUtil.EncryptToMD5(password);
		Calls.call(h -> new UserControl(app, h).registerMobileUserNow(mobile, nickname, md5, device, 1, "test", 1, 1,
				"15", "021"));
		Message login = Calls.call(h -> new UserControl(app, h).mobileLogin(mobile, md5, device, 1));
		if (login.what != 510) {
			throw new AssertionError("login failed: " + login.what + " " + login.obj);
		}
		UserInfoBean info = (UserInfoBean) login.obj;
		UserInfoBean old = app.getUserInfo();
		old.setUid(info.getUid());
		old.setAccount(info.getAccount());
		old.setNickname(info.getNickname());
		old.setToken(info.getToken());
		old.setDataBean(info.getDataBean());
		app.setUserInfo(old);
		return old;
	}
}
