/*
 * Debug logging that can be switched off in one place by changing DEBUG.
 */
package com.calraria.myigreens.common;

import android.util.Log;

/**
 * 日志，DEBUG为false时不输出。
 */
public final class Logger {
	public static final boolean DEBUG = true;

	private Logger() {

	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
