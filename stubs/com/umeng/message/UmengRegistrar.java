// Stand-in for the Umeng push registrar: gives the device token the push server would issue,
// made from the app and the device so it stays the same across runs.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String seed = context.getPackageName() + ":" + androidId;
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}
