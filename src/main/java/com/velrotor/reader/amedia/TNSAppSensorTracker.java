package com.velrotor.reader.amedia;

import android.content.Context;

import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import de.spring.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;

public class TNSAppSensorTracker extends AbstractTracker {
	private static TrackingInterface tracker = null;
	private static Context context;
	private static SpringMobile spring = null;

	private TNSAppSensorTracker(Context context) {
		setContext(context);
	}

	/**
	 * Each call replaces the tracker and the static context, while the static SpringMobile
	 * instance is kept and never recreated.
	 */
	public static TrackingInterface getInstance(Context applicationContext) {
		tracker = new TNSAppSensorTracker(applicationContext);
		context = applicationContext;
		return tracker;
	}

	@Override
	public void setupTracker(Context context) {
		// setup and initialize tracker at singleton instantiation
	}

	@Override
	public void appStarted() {
		applicationStarted();
	}

	@Override
	public void appClosed() {
		applicationClosed();
	}

	public static void applicationStarted() {
		Map<String, Object> params = new HashMap<String, Object>(); // parameters for tracking call
		if (spring == null) {
			// initialize spring.io but only once
			createSpringInstance();
			// as it is first instance call, attribute value is "spring.STARTED".
			params.put("ac", "spring.STARTED");
		} else {
			// if spring.io is already started up, attribute value is "spring.FOREGROUND"
			params.put("ac", "spring.FOREGROUND");
		}
		// commit with the passed parameter
		spring.commit(params);
	}

	private static void createSpringInstance() {
		// va is built as "amedia/<tns_identifier>/eavis/<tablet|phone>/android". It uses the
		// static context, so getInstance must run first.
		final String cn = "amedia",
				va = "amedia/" + context.getString(R.string.tns_identifier) + "/eavis/"
						+ (Screen.isBigScreen() ? "tablet" : "phone") + "/android";
		spring = new SpringMobile(cn, va, context);
	}

	public static void applicationClosed() {
		// A close before any start still creates the instance, so BACKGROUND is committed either
		// way.
		if (null == spring)
			createSpringInstance();
		// parameters for this tracking...
		Map<String, Object> params = new HashMap<>();
		// here, simply set "spring.BACKGROUND" value to "ac" parameter.
		params.put("ac", "spring.BACKGROUND");
		// commit it
		spring.commit(params);
	}

}
