// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): there is no device
// position here. After start() it reports, once and on the main thread, a BDLocation whose city is
// the one the run set with setLocatedCity (or the system property myigreens.location.city); with no
// city set the report carries none, as a failed fix does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY_CITY = "myigreens.location.city";

	private static String sCity;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = new BDLocation();
			location.setCity(sCity != null ? sCity : System.getProperty(PROPERTY_CITY));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	/**
	 * Test/run hook (not in the real SDK): the city of the next reports; null falls back to the
	 * system property.
	 */
	public static void setLocatedCity(String city) {
		sCity = city;
	}
}
