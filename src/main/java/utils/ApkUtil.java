/*
 * Reads the running app's own version code, version name and channel name from the package
 * manager. It returns 0, an empty string or the default channel when the lookup fails.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class ApkUtil {

	// 清单里没有渠道时用的渠道名
	private static final String DEFAULT_CHANNEL = "official";

	public static int GetVersionCode(Context context) {
		try {
			// The lookup is for the app's own package, so the catch returns 0 only if the package
			// manager throws.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String GetVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 渠道名: 清单 application 下的 meta-data UMENG_CHANNEL
	public static String getAppChannel(Context context) {
		String channel = null;
		try {
			// GET_META_DATA is needed for metaData to be filled; without it the bundle stays null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				channel = info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// channel is still null here when there was no bundle or the lookup failed; the StringUtil
		// check decides whether DEFAULT_CHANNEL replaces it.
		return StringUtil.isNull(channel) ? DEFAULT_CHANNEL : channel;
	}
}
