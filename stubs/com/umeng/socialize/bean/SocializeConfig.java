// Stand-in for the Umeng social SDK's settings. The stand-in's sign-in starts no platform app,
// so no activity result ever belongs to an SSO handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
