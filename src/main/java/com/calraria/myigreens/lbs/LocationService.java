/*
 * Holds one Baidu LocationClient built on the application context, so the Context passed in is not
 * kept. Callers register listeners, call start, and call recycle when done. Every method checks
 * the client first, so after recycle each call does nothing and registerListener returns false.
 */
package com.calraria.myigreens.lbs;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位服务的封装。start 之后，已注册的监听会收到定位结果（含城市）。
 */
public class LocationService {

	private LocationClient client;

	public LocationService(Context ctx) {
		client = new LocationClient(ctx.getApplicationContext());
	}

	public void start() {
		if (client != null) {
			client.start();
		}
	}

	public void stop() {
		if (client != null) {
			client.stop();
		}
	}

	/**
	 * Registering the same listener twice keeps one registration. false after recycle.
	 */
	public boolean registerListener(BDLocationListener l) {
		if (client == null || l == null) {
			return false;
		}
		client.registerLocationListener(l);
		return true;
	}

	public void unregisterListener(BDLocationListener l) {
		if (client != null && l != null) {
			client.unRegisterLocationListener(l);
		}
	}

	/**
	 * Stops and drops the client; afterwards isRecyled is true and a new service is needed.
	 */
	public void recycle() {
		stop();
		// The null client is the state the other methods test, so start, stop, register and
		// unregister become no-ops from here on.
		client = null;
	}

	public boolean isRecyled() {
		return client == null;
	}
}
