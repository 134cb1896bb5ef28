package com.velrotor.reader.utilities.network;

import android.content.Context;
import android.view.View;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Provisional;
import com.velrotor.reader.model.database.DatabaseHelper;

/**
 * Tells how far a listed issue is stored on the device.
 */
public class BackgroundStateUpdateTask {

	/**
	 * The stored state of a listed issue, in the order a download moves it through.
	 */
	public enum Progress {
		uninitialised, oldVersion, finished
	}

	private final Context context;
	private final Provisional provisional;

	/**
	 * The views are the ones the state would be shown in; none is updated here.
	 */
	public BackgroundStateUpdateTask(Context context, Provisional provisional, View progressView, View textView, View imageView) {
		this.context = context;
		this.provisional = provisional;
	}

	/**
	 * Compares the stored copy of the issue with the listed one. For example, stored version 2
	 * against listed 3 is oldVersion, and 2 against 2 is finished.
	 */
	public Progress getProgress() {
		CatalogID stored = DatabaseHelper.getDatabaseHelper(context).getCatalog(provisional.getCustomer(), provisional.getCatalog());
		if (stored == null) {
			return Progress.uninitialised;
		}
		// A stored version equal to or above the listed one counts as finished.
		return stored.getVersion() < provisional.getVersion() ? Progress.oldVersion : Progress.finished;
	}
}
