// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): sends nothing, only records
// the last page event ("onResume:<class>" or "onPause:<class>") for tests.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private static String sLastEvent;

	public static void onResume(Context context) {
		sLastEvent = "onResume:" + context.getClass().getName();
	}

	public static void onPause(Context context) {
		sLastEvent = "onPause:" + context.getClass().getName();
	}

	/**
	 * Test hook (not in the real SDK).
	 */
	public static String getLastEvent() {
		return sLastEvent;
	}
}
