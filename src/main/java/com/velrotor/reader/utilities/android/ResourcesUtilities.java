package com.velrotor.reader.utilities.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads single values from property files bundled in the app's assets.
 */
public class ResourcesUtilities {

	/**
	 * @return The key's value from a properties file in assets, or null when missing
	 */
	public static String getConfigFromAsset(Context context, String file, String key) {
		Properties properties = new Properties();
		try {
			// A missing file, or a failure while reading or closing it, ends in the catch and
			// returns null.
			InputStream inputStream = context.getAssets().open(file);
			try {
				properties.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			return null;
		}
		// Null also when the file loads but has no such key.
		return properties.getProperty(key);
	}
}
