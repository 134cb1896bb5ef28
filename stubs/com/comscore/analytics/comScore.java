package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stand-in for the comScore analytics SDK, which is not served in the version with this API.
 * It sends nothing: each event is written to the Android log (tag "comScore") as the
 * persistent labels merged with the event's own.
 */
public class comScore {

	private static final String TAG = "comScore";
	private static final HashMap<String, String> persistentLabels = new HashMap<String, String>();
	private static Context appContext;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Merges the labels into the persistent labels that every event carries.
	 */
	public static synchronized void setLabels(HashMap<String, String> labels) {
		persistentLabels.putAll(labels);
	}

	public static void onEnterForeground() {
		Log.i(TAG, "foreground");
	}

	public static void onExitForeground() {
		Log.i(TAG, "background");
	}

	public static void aggregate(HashMap<String, String> labels) {
		log("aggregate", labels);
	}

	public static void view(HashMap<String, String> labels) {
		log("view", labels);
	}

	private static synchronized void log(String event, HashMap<String, String> labels) {
		TreeMap<String, String> merged = new TreeMap<String, String>(persistentLabels);
		merged.putAll(labels);
		Log.i(TAG, event + " " + merged);
	}
}
