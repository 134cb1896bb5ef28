package com.velrotor.reader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;

import java.util.UUID;

/**
 * The reader's application: keeps the application context and stores the device's unique id
 * at first start.
 */
public class Application extends android.app.Application {

	/**
	 * Key of the device id stored in the reader_preferences file.
	 */
	private static final String PREFERENCE_UNIQUE_ID = "preference_unique_id";
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the check below, because ReaderPreferenceUtilities reaches the preferences
		// through getAppContext.
		context = getApplicationContext();
		// Written only when absent, so the id stays the same on every later start.
		if (ReaderPreferenceUtilities.getPreferencesString(PREFERENCE_UNIQUE_ID) == null) {
			ReaderPreferenceUtilities.setPreferenceValue(PREFERENCE_UNIQUE_ID, UUID.randomUUID().toString());
		}
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * @return The versionName from the manifest
	 */
	public static String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
