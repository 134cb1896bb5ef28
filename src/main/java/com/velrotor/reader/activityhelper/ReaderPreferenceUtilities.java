/*
 * Reads and writes single string and boolean values in the private reader_preferences file through
 * the application context, so Application.onCreate must have stored that context before any call.
 * Writes use commit, which finishes synchronously before the method returns.
 */
package com.velrotor.reader.activityhelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;

/**
 * Access to the reader's own preferences file, reader_preferences.
 */
public class ReaderPreferenceUtilities {

	private static SharedPreferences getPreferences() {
		return Application.getAppContext().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
	}

	public static String getPreferencesString(String key) {
		// A key that was never written reads as null here, and as false in getPreferenceBoolean.
		return getPreferences().getString(key, null);
	}

	public static boolean getPreferenceBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public static void setPreferenceValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static void setPreferenceValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
