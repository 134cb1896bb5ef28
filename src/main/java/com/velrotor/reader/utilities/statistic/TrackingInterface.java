/*
 * Declares what the reader reports to a statistics tracker: setup and context changes, session and
 * app lifecycle calls, activity start and stop, and content events for issue pages, articles,
 * searches, links, ads, feed items, sharing, bookmarks, buy attempts, downloads and the archive.
 * Content events carry the issue's CatalogID where one applies, and most are qualified by an
 * Action, with links, ads and feed items also taking a Type. The tests drive it through
 * TrackingUtilities.getTracker(), calling appStarted before trackActivityStart.
 */
package com.velrotor.reader.utilities.statistic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;

/**
 * What the reader reports to a statistics tracker.
 */
public interface TrackingInterface {

	/**
	 * Action and Type travel together into trackUrl, trackAd and trackFeed, while trackSearch,
	 * trackSharing and trackBookmark take an Action alone.
	 */
	enum Action {
		open, close, share, click
	}

	enum Type {
		article, ad, feed, url
	}

	void forceNewInstance(Context context);

	void setupTracker(Context context);

	void setContext(Context context);

	void setCustomVariable(int index, String key, String value, int scope);

	void userLoginChanged();

	void startSession();

	void stopSession();

	void appStarted();

	void appClosed();

	/**
	 * Start and stop take the same visitPageDone flag, so an implementation can pair the two calls
	 * of one activity.
	 */
	void trackActivityStart(Activity activity, boolean visitPageDone);

	void trackActivityStop(Activity activity, boolean visitPageDone);

	void trackReading(CatalogID catalog, Section section, int currentPage, Navigation pageOrientation, DisplayMetrics displayMetrics);

	void trackReading(Article article, Section section, long timeOnPage, DisplayMetrics displayMetrics);

	void trackSearch(CatalogID catalog, String searchString, Action readerAction, int pdfPage);

	void trackUrl(CatalogID catalog, String name, Type type, Action readerAction);

	void trackAd(CatalogID catalog, Ad ad, Type type, Action readerAction);

	void trackFeed(RSSListItem rssListItem, Type type, Action readerAction, int timeOnPage);

	void trackSharing(Article article, Action readerAction);

	void trackBookmark(Article article, Action readerAction);

	void trackBuyAttempt(String what);

	void trackDownload(CatalogID catalog, String infoText);

	void trackArchive();

	/**
	 * Only this method returns a result, a boolean from posting the events collected so far.
	 */
	boolean postTrackEvents();
}
