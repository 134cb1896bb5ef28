package com.velrotor.reader.utilities;

import android.content.res.Configuration;

import com.velrotor.reader.Application;

public class Screen {

	private static Configuration getConfiguration() {
		return Application.getAppContext().getResources().getConfiguration();
	}

	/**
	 * @return true on a screen whose smallest width is 600dp or more
	 */
	public static boolean isBigScreen() {
		// Smallest width does not change when the screen rotates, so the answer is the same in
		// both orientations.
		return getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isInLandscape() {
		return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
