package com.velrotor.reader.utilities;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {

	/**
	 * Every method passes tag, message and throwable straight to android.util.Log.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	public static void w(String tag, String msg, Throwable throwable) {
		Log.w(tag, msg, throwable);
	}
}
