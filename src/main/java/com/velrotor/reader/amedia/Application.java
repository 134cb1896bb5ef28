package com.velrotor.reader.amedia;

import com.velrotor.reader.utilities.TrackingUtilities;

/**
 * Application for the amedia customization entry point.
 *
 * Application object is created during startup before the Activity or any
 * other Application object.
 */
public class Application extends com.velrotor.reader.Application {

	@Override
	public void onCreate() {
		// The base onCreate runs before the trackers are added. Both receive the application
		// context rather than an activity.
		super.onCreate();
		// Register the tracking adapters
		TrackingUtilities.getTracker().addTracker(ComScoreAnalyticsTracker.getInstance(this.getApplicationContext()));
		TrackingUtilities.getTracker().addTracker(TNSAppSensorTracker.getInstance(this.getApplicationContext()));
	}

}
