/*
 * Composite tracker: a single static instance holds a list of registered trackers. Each
 * TrackingInterface call is forwarded with the same arguments to every registered tracker, in the
 * order they were added. Callers register through addTracker and then use only getTracker(). A
 * call reaches only the trackers added before it, so a tracker must be added before setupTracker
 * runs for it to be set up. With no trackers registered, every call does nothing and
 * postTrackEvents returns false.
 */
package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The one tracker of the app: hands every call on to each registered tracker.
 */
public class TrackingUtilities implements TrackingInterface {

	/**
	 * Created when the class loads, so getTracker never returns null.
	 */
	private static final TrackingUtilities tracker = new TrackingUtilities();
	/**
	 * Appended to by addTracker and never removed from in this class.
	 */
	private final List<TrackingInterface> trackers = new ArrayList<TrackingInterface>();

	public static TrackingUtilities getTracker() {
		return tracker;
	}

	/**
	 * Nothing stops the same tracker from being added twice; one added twice receives every event
	 * twice.
	 */
	public void addTracker(TrackingInterface trackingInterface) {
		trackers.add(trackingInterface);
	}

	@Override
	public void forceNewInstance(Context context) {
		// Every forwarding loop runs in registration order, so an exception thrown by one tracker
		// stops the loop and the trackers after it miss that event.
		for (TrackingInterface t : trackers) t.forceNewInstance(context);
	}

	@Override
	public void setupTracker(Context context) {
		for (TrackingInterface t : trackers) t.setupTracker(context);
	}

	@Override
	public void setContext(Context context) {
		for (TrackingInterface t : trackers) t.setContext(context);
	}

	@Override
	public void setCustomVariable(int index, String key, String value, int scope) {
		for (TrackingInterface t : trackers) t.setCustomVariable(index, key, value, scope);
	}

	@Override
	public void userLoginChanged() {
		for (TrackingInterface t : trackers) t.userLoginChanged();
	}

	@Override
	public void startSession() {
		for (TrackingInterface t : trackers) t.startSession();
	}

	@Override
	public void stopSession() {
		for (TrackingInterface t : trackers) t.stopSession();
	}

	@Override
	public void appStarted() {
		for (TrackingInterface t : trackers) t.appStarted();
	}

	@Override
	public void appClosed() {
		for (TrackingInterface t : trackers) t.appClosed();
	}

	@Override
	public void trackActivityStart(Activity activity, boolean visitPageDone) {
		for (TrackingInterface t : trackers) t.trackActivityStart(activity, visitPageDone);
	}

	@Override
	public void trackActivityStop(Activity activity, boolean visitPageDone) {
		for (TrackingInterface t : trackers) t.trackActivityStop(activity, visitPageDone);
	}

	@Override
	public void trackReading(CatalogID catalog, Section section, int currentPage, Navigation pageOrientation, DisplayMetrics displayMetrics) {
		// Forwards the page-based reading event: issue, section, page, orientation and display
		// metrics.
		for (TrackingInterface t : trackers) t.trackReading(catalog, section, currentPage, pageOrientation, displayMetrics);
	}

	@Override
	public void trackReading(Article article, Section section, long timeOnPage, DisplayMetrics displayMetrics) {
		// Forwards the article-based reading event, including the time spent on the page.
		for (TrackingInterface t : trackers) t.trackReading(article, section, timeOnPage, displayMetrics);
	}

	@Override
	public void trackSearch(CatalogID catalog, String searchString, Action readerAction, int pdfPage) {
		for (TrackingInterface t : trackers) t.trackSearch(catalog, searchString, readerAction, pdfPage);
	}

	@Override
	public void trackUrl(CatalogID catalog, String name, Type type, Action readerAction) {
		for (TrackingInterface t : trackers) t.trackUrl(catalog, name, type, readerAction);
	}

	@Override
	public void trackAd(CatalogID catalog, Ad ad, Type type, Action readerAction) {
		for (TrackingInterface t : trackers) t.trackAd(catalog, ad, type, readerAction);
	}

	@Override
	public void trackFeed(RSSListItem rssListItem, Type type, Action readerAction, int timeOnPage) {
		for (TrackingInterface t : trackers) t.trackFeed(rssListItem, type, readerAction, timeOnPage);
	}

	@Override
	public void trackSharing(Article article, Action readerAction) {
		for (TrackingInterface t : trackers) t.trackSharing(article, readerAction);
	}

	@Override
	public void trackBookmark(Article article, Action readerAction) {
		for (TrackingInterface t : trackers) t.trackBookmark(article, readerAction);
	}

	@Override
	public void trackBuyAttempt(String what) {
		for (TrackingInterface t : trackers) t.trackBuyAttempt(what);
	}

	@Override
	public void trackDownload(CatalogID catalog, String infoText) {
		for (TrackingInterface t : trackers) t.trackDownload(catalog, infoText);
	}

	@Override
	public void trackArchive() {
		// Carries no arguments; each tracker decides what an archive event means.
		for (TrackingInterface t : trackers) t.trackArchive();
	}

	/**
	 * @return true when any registered tracker posted its events
	 */
	@Override
	public boolean postTrackEvents() {
		// Starts false, so an empty list reports that nothing was posted.
		boolean posted = false;
		// The non-short-circuit |= still calls every tracker after one has returned true. For
		// example, results of false, true and false give true, and all three trackers post.
		for (TrackingInterface t : trackers) posted |= t.postTrackEvents();
		return posted;
	}
}
