/*
 * Activity that takes all its behaviour from WXCallbackActivity and adds nothing.
 */
package android.twohou.com.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
