/*
 * Static pass-throughs to android.util.Log: d, e and v keep their levels, while p logs at info, so
 * tag and message reach the log unchanged.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * The library's logging, on android.util.Log.
 */
public final class PwLog {

	private PwLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Progress messages, at info level.
	 */
	public static void p(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
