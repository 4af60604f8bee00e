// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push connection here.
// getRegistrationID returns the id the run set with setRegistrationID (or the system property
// myigreens.jpush.registrationId), "" by default (not registered). Calls are recorded for tests.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sRegistrationID;
	private static boolean sInited;
	private static int sRegistrationIDRequests;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		sInited = true;
	}

	public static String getRegistrationID(Context context) {
		sRegistrationIDRequests++;
		if (sRegistrationID != null) {
			return sRegistrationID;
		}
		return System.getProperty("myigreens.jpush.registrationId", "");
	}

	// Test hooks (not in the real SDK).

	public static void setRegistrationID(String registrationID) {
		sRegistrationID = registrationID;
	}

	public static boolean isInited() {
		return sInited;
	}

	/**
	 * How many times getRegistrationID was called.
	 */
	public static int getRegistrationIDRequests() {
		return sRegistrationIDRequests;
	}
}
