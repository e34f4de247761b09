package support;

import android.os.Handler;
import android.os.Looper;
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
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			got[0] = Message.obtain(msg);
			return true;
		});
		UserControl control = new UserControl(app, handler);
		control.registerMobileUserNow(mobile, nickname, md5, device, 1, "test", 1, 1, "15", "021");
		Wait.until(() -> got[0] != null);
		got[0] = null;
		control.mobileLogin(mobile, md5, device, 1);
		Wait.until(() -> got[0] != null);
		if (got[0].what != 510) {
			throw new AssertionError("login failed: " + got[0].what + " " + got[0].obj);
		}
		UserInfoBean info = (UserInfoBean) got[0].obj;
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
