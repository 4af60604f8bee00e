// Stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean): the platforms the app
// shares to or logs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * The SDK's enum lists many more platforms, such as QZONE and SMS.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
