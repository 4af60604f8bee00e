// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize): third-party login. No
// platform is reachable here, so getPlatformInfo records the request (getLastAuthPlatform) and
// answers onStart then onError, unless the run gave the user data of the next login with
// setNextAuthData; then it answers onStart then onComplete with that data. It makes no key and
// checks nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	/**
	 * The action number passed to UMAuthListener for getPlatformInfo.
	 */
	public static final int ACTION_GET_PROFILE = 2;

	private static final UMShareAPI sInstance = new UMShareAPI();
	private static SHARE_MEDIA sLastAuthPlatform;
	private static Map<String, String> sNextAuthData;

	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		return sInstance;
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		sLastAuthPlatform = platform;
		Map<String, String> data = sNextAuthData;
		sNextAuthData = null;
		// Here the listener is called synchronously inside this call, whereas the SDK answers
		// later, once the platform app or its web login returns.
		listener.onStart(platform);
		if (data != null) {
			listener.onComplete(platform, ACTION_GET_PROFILE, data);
		} else {
			listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not available"));
		}
	}

	/**
	 * Results come straight from getPlatformInfo here; nothing to forward.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// Test hooks (not in the real SDK).

	/**
	 * The user data the next getPlatformInfo returns (used once), with keys such as iconurl,
	 * name, openid, unionid, or id for SINA; null makes it fail.
	 */
	public static void setNextAuthData(Map<String, String> data) {
		sNextAuthData = data == null ? null : new HashMap<String, String>(data);
	}

	/**
	 * The platform of the last getPlatformInfo, or null.
	 */
	public static SHARE_MEDIA getLastAuthPlatform() {
		return sLastAuthPlatform;
	}
}
