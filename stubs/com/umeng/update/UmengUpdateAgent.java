// Stand-in for the Umeng auto-update SDK: there is no update server, so no newer version is
// ever found and nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void update(Context context) {
	}
}
