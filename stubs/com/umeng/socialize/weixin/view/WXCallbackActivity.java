// Stand-in for the Umeng social SDK's WeChat callback screen. WeChat would open it to hand back
// a sign-in; the stand-in signs in without WeChat, so it has nothing to do.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
