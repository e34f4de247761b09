// Stand-in for the Umeng social SDK's sign-in service. There is no Weibo, QQ or WeChat to ask:
// every authorisation succeeds at once with an account of the chosen platform whose open uid is
// made from the platform, the app and the device, so signing in again gives the same account.
// Callbacks come on the main thread, as from the real SDK.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	// Head images of the stand-in accounts: <host>/<platform>/<open uid>.jpg
	private static final String HEAD_IMAGE_HOST = "http://sns.headimg.example/";
	private static final String EXPIRES_IN = "7776000";
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		String openUid = openUid(context, platform);
		String token = UUID.randomUUID().toString().replace("-", "");
		final Bundle value = new Bundle();
		value.putString("expires_in", EXPIRES_IN);
		value.putString("access_token", token);
		if (platform == SHARE_MEDIA.SINA) {
			value.putString("uid", openUid);
			value.putString("access_key", token);
			value.putString("access_secret", token.substring(0, 16));
		} else {
			value.putString("openid", openUid);
			if (platform == SHARE_MEDIA.QQ) {
				value.putString("pfkey", token.substring(16));
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		String openUid = openUid(context, platform);
		String tail = openUid.substring(openUid.length() - 4);
		String head = HEAD_IMAGE_HOST + platform.name().toLowerCase() + "/" + openUid + ".jpg";
		final Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.SINA) {
			info.put("uid", openUid);
			info.put("screen_name", "微博用户" + tail);
			info.put("profile_image_url", head);
			info.put("location", "上海 浦东新区");
			info.put("gender", "m");
			info.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		} else if (platform == SHARE_MEDIA.QQ) {
			info.put("screen_name", "QQ用户" + tail);
			info.put("profile_image_url", head);
			info.put("province", "上海");
			info.put("city", "黄浦");
			info.put("gender", "男");
		} else {
			info.put("openid", openUid);
			info.put("nickname", "微信用户" + tail);
			info.put("headimgurl", head);
			info.put("province", "上海");
			info.put("sex", "1");
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, info);
			}
		});
	}

	// Digits for Weibo, 32 upper-case hex for QQ, "o" and 27 characters for WeChat.
	private static String openUid(Context context, SHARE_MEDIA platform) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String hex = UUID.nameUUIDFromBytes((platform.name() + ":" + context.getPackageName()
				+ ":" + androidId).getBytes()).toString().replace("-", "");
		if (platform == SHARE_MEDIA.SINA) {
			return "1" + String.format("%09d", Long.parseLong(hex.substring(0, 12), 16) % 1000000000L);
		} else if (platform == SHARE_MEDIA.QQ) {
			return hex.toUpperCase();
		}
		return "o" + hex.substring(0, 27);
	}
}
