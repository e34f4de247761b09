// Stand-in for the Umeng social SDK's single-sign-on handler: the stand-in signs in without the
// platform's own app, so there are no app keys to register and no activity result to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
