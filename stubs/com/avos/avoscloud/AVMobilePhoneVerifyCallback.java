// Stand-in for the AVOS Cloud SDK's callback for checking an SMS code: done(null) when the code
// is right, else done with the error.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {

	public abstract void done(AVException e);
}
