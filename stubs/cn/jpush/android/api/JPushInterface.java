// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no push connection here.
// init registers as the real client does: it takes an id (the system property
// myigreens.jpush.registrationId, or a generated one) that getRegistrationID then returns; before
// init it returns "" (not registered). setRegistrationID lets a test choose the id.
// openNotification broadcasts what the client sends when the user taps a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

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
		// A device keeps its id once registered.
		if (sRegistrationID == null) {
			sRegistrationID = System.getProperty("myigreens.jpush.registrationId",
					"1" + UUID.randomUUID().toString().replace("-", "").substring(0, 18));
		}
	}

	public static String getRegistrationID(Context context) {
		sRegistrationIDRequests++;
		return sInited && sRegistrationID != null ? sRegistrationID : "";
	}

	// Test hooks (not in the real SDK).

	public static void setRegistrationID(String registrationID) {
		sRegistrationID = registrationID;
	}

	/**
	 * The user taps a notification whose extras are the given JSON: the client's broadcast to the
	 * app's receivers.
	 */
	public static void openNotification(Context context, String extrasJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		context.sendBroadcast(intent);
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
