// Stand-in for the Umeng social SDK's QQ sign-on handler (see UMSsoHandler).
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Context context, String appId, String appKey) {
	}
}
