// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize). Nothing is sent anywhere:
// open() records the share (getLastOpened) and stands for the share board. The board is closed
// without a choice (no callback) unless the run chose a platform with setNextPlatform; then that
// platform reports onStart and onResult.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private static ShareAction sLastOpened;
	private static SHARE_MEDIA sNextPlatform;

	private UMWeb web;
	private SHARE_MEDIA[] displayList;
	private UMShareListener callback;
	private SHARE_MEDIA platform;

	public ShareAction(Activity activity) {
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.callback = listener;
		return this;
	}

	public void open() {
		sLastOpened = this;
		platform = sNextPlatform;
		sNextPlatform = null;
		// These callbacks run synchronously inside open() here, whereas the SDK reports them
		// later, after the pick on the board and the platform's answer.
		if (platform != null && callback != null) {
			callback.onStart(platform);
			callback.onResult(platform);
		}
	}

	// Test hooks (not in the real SDK).

	/**
	 * The platform the user picks on the next share board (used once); null closes it unpicked.
	 */
	public static void setNextPlatform(SHARE_MEDIA platform) {
		sNextPlatform = platform;
	}

	public static ShareAction getLastOpened() {
		return sLastOpened;
	}

	public UMWeb getWeb() {
		return web;
	}

	public SHARE_MEDIA[] getDisplayList() {
		return displayList;
	}

	/**
	 * The platform shared to, or null when the board was closed unpicked.
	 */
	public SHARE_MEDIA getPlatform() {
		return platform;
	}
}
