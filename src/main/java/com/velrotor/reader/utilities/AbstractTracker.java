/*
 * Base for trackers that report only some events. Every method here except setupTracker has an
 * empty body, and postTrackEvents returns false. A subclass must implement setupTracker and
 * overrides just the events it cares about. Events it leaves alone do nothing when
 * TrackingUtilities forwards them.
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

/**
 * A tracker that ignores every event; subclasses override the events they report.
 */
public abstract class AbstractTracker implements TrackingInterface {

	/**
	 * Redeclared abstract so that every concrete tracker has to supply its own setup.
	 */
	@Override
	public abstract void setupTracker(Context context);

	@Override
	public void forceNewInstance(Context context) {
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public void setCustomVariable(int index, String key, String value, int scope) {
	}

	@Override
	public void userLoginChanged() {
	}

	@Override
	public void startSession() {
	}

	@Override
	public void stopSession() {
	}

	@Override
	public void appStarted() {
	}

	@Override
	public void appClosed() {
	}

	@Override
	public void trackActivityStart(Activity activity, boolean visitPageDone) {
	}

	@Override
	public void trackActivityStop(Activity activity, boolean visitPageDone) {
	}

	/**
	 * Page-based reading event for an issue, with the current page and the orientation it is shown
	 * in.
	 */
	@Override
	public void trackReading(CatalogID catalog, Section section, int currentPage, Navigation pageOrientation, DisplayMetrics displayMetrics) {
	}

	/**
	 * Article-based reading event, carrying how long the article was on screen.
	 */
	@Override
	public void trackReading(Article article, Section section, long timeOnPage, DisplayMetrics displayMetrics) {
	}

	@Override
	public void trackSearch(CatalogID catalog, String searchString, Action readerAction, int pdfPage) {
	}

	@Override
	public void trackUrl(CatalogID catalog, String name, Type type, Action readerAction) {
	}

	@Override
	public void trackAd(CatalogID catalog, Ad ad, Type type, Action readerAction) {
	}

	@Override
	public void trackFeed(RSSListItem rssListItem, Type type, Action readerAction, int timeOnPage) {
	}

	@Override
	public void trackSharing(Article article, Action readerAction) {
	}

	@Override
	public void trackBookmark(Article article, Action readerAction) {
	}

	@Override
	public void trackBuyAttempt(String what) {
	}

	@Override
	public void trackDownload(CatalogID catalog, String infoText) {
	}

	@Override
	public void trackArchive() {
	}

	@Override
	public boolean postTrackEvents() {
		// False means nothing was posted, so a tracker that keeps this default never makes
		// TrackingUtilities.postTrackEvents return true.
		return false;
	}
}
