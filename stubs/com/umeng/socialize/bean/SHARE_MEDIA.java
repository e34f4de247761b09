// Stand-in for the Umeng social SDK: the platforms one can sign in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN
}
