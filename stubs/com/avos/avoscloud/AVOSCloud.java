// Stand-in for the AVOS Cloud SDK's SMS codes. No text message is sent: the code is made here
// and written to the log (tag "AVOSCloud") where a tester reads it. The last code asked for a
// phone is the only one accepted for it. Check results come on the main thread.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AVOSCloud {
	private static final String TAG = "AVOSCloud";
	private static Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static SecureRandom random = new SecureRandom();
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	// App id and key would address the cloud service; the stand-in has none to reach.
	public static void initialize(Context context, String appId, String appKey) {
	}

	public static void requestSMSCode(String phone, String appName, String operation, int ttl)
			throws AVException {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		Log.i(TAG, "SMS code for " + phone + " (" + appName + " " + operation + ", ttl " + ttl
				+ "): " + code);
	}

	public static void verifySMSCodeInBackground(String code, String phone,
			final AVMobilePhoneVerifyCallback callback) {
		final boolean right = code.equals(smsCodes.get(phone));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.done(right ? null : new AVException("短信验证码错误"));
			}
		});
	}
}
