/*
 * Checks the labels each tracking call logs under the comScore tag and the three commits logged
 * under the spring tag, reading them back from ShadowLog. The comScore cases trace how a page
 * number, an article, an ad link and a feed item become label values; another case shows the
 * comScore tracker instance and a stored credential sum being renewed by a login change only when
 * the user data changed.
 */
package com.velrotor.reader.amedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.ReaderTestCase;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.TrackingUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ReaderTestCase {

	/**
	 * Preference key under which the comScore tracker stores a sum of the user's data.
	 */
	private static final String CREDENTIAL_SUM = "com.reader.comscore.user.credential.sum";
	private final TrackingInterface tracker = TrackingUtilities.getTracker();
	private final CatalogID issue = new CatalogID("namdalsavisa", 5, 3, "Namdalsavisa", "2026-12-12", 1);

	@Test
	public void comScoreLogsEachEventWithThePersistentLabels() throws Exception {
		// No issues are added, so startKiosk(0) returns once the activity is up and the grid is
		// empty.
		KioskActivity activity = startKiosk(0);

		tracker.trackActivityStart(activity, false);
		// Starting an activity logs two lines, foreground and then an aggregate with the
		// orientation, hence -2 and -1.
		assertEquals("foreground", comScore(-2));
		assertLabels(comScore(-1), "aggregate {", "a_orientation=portrait");
		tracker.trackActivityStop(activity, false);
		assertEquals("background", comScore(-1));

		// Page 3 is zero-padded to two digits, giving p03 in the view name and 03 as the print
		// page.
		tracker.trackReading(issue, null, 3, Navigation.portrait, null);
		assertLabels(comScore(-1), "view {", "name=epaper.2026-12-12.p03.index", "a_app_view=print", "a_print_page=03",
				"ns_site=mainsite", "a_virtual=namdalsavisa", "a_edition=eavis", "a_app_platform=android.phone");

		// The article's body has two words, which gives a_wordcount=2, and its page 12 names the
		// view p12.
		tracker.trackReading(new Article(issue, 12, "Flood", "By Ann", "Rain fell.", "saxo-77"), null, 30, null);
		assertLabels(comScore(-1), "name=epaper.2026-12-12.p12.index", "a_app_view=reader", "a_wordcount=2",
				"a_contentid=saxo-77", "a_byline=By Ann", "a_reader_page=12", "ns_site=mainsite");

		// In the ad link slashes, equals signs, ampersands, angle brackets and the plus are
		// dropped while colon, dot and question mark stay; the trailing comma shows the value ends
		// there.
		tracker.trackAd(issue, new Ad(4, "http://ads.example/t?a=1&b=<2>+"), TrackingInterface.Type.ad, TrackingInterface.Action.open);
		assertLabels(comScore(-1), "a_app_ad_id=4", "a_app_ad_url=http:ads.examplet?a1b2,");
	}

	@Test
	public void aFullRssItemIsNamedByItsGuidAnotherByItsUrl() {
		// An item with a guid is named by that guid, while a plain list item falls back to its URL
		// in the same name slot.
		tracker.trackFeed(new FullRSS("http://feed.example/1", "Flood", "2026-12-12", "guid-1"), TrackingInterface.Type.feed, TrackingInterface.Action.open, 5);
		assertLabels(comScore(-1), "name=epaper.feed.details.guid-1.Flood", "a_app_view=feed");
		tracker.trackFeed(new RSSListItem("http://feed.example/2", "Storm", "2026-12-12"), TrackingInterface.Type.feed, TrackingInterface.Action.open, 5);
		assertLabels(comScore(-1), "name=epaper.feed.details.http://feed.example/2.Storm");
	}

	@Test
	public void aLoginChangeRenewsTheLabelsAndTheCredentialSumOnlyWhenTheDataChanged() {
		Context app = RuntimeEnvironment.getApplication();
		TrackingInterface registered = ComScoreAnalyticsTracker.getInstance(app);
		// Getting the instance has already stored a sum for the empty user data.
		assertEquals("9e1189220abb92e14e07a5fe34fc2be6", ReaderPreferenceUtilities.getPreferencesString(CREDENTIAL_SUM));

		app.getSharedPreferences("user_preferences", 0).edit().putString("user_data_custom_subscriber_id", "42").commit();
		tracker.userLoginChanged();
		// Setting the subscriber id and announcing the login change stores a different sum.
		assertEquals("b8e60c10ffea3e35faf5ac3759bcca58", ReaderPreferenceUtilities.getPreferencesString(CREDENTIAL_SUM));
		TrackingInterface renewed = ComScoreAnalyticsTracker.getInstance(app);
		// The changed sum comes with a new comScore tracker instance, and the next reading event
		// carries the subscriber id label.
		assertNotSame(registered, renewed);
		tracker.trackReading(issue, null, 1, Navigation.portrait, null);
		assertLabels(comScore(-1), "subscriber_id=42");

		// A second change with unchanged user data keeps both the sum and the instance.
		tracker.userLoginChanged();
		assertSame(renewed, ComScoreAnalyticsTracker.getInstance(app));
	}

	@Test
	public void springCommitsStartedOnceThenForegroundAndBackground() {
		// Calling appStarted twice commits STARTED on the first call and FOREGROUND on the second,
		// and appClosed commits BACKGROUND, three commits in all.
		tracker.appStarted();
		tracker.appStarted();
		tracker.appClosed();

		List<ShadowLog.LogItem> commits = ShadowLog.getLogsForTag("spring");
		assertEquals(3, commits.size());
		// Every commit begins with the same source fields, followed by the event in braces.
		String source = "cn=amedia va=amedia/namdalsavisa/eavis/phone/android ";
		assertEquals(source + "{ac=spring.STARTED}", commits.get(0).msg);
		assertEquals(source + "{ac=spring.FOREGROUND}", commits.get(1).msg);
		assertEquals(source + "{ac=spring.BACKGROUND}", commits.get(2).msg);
	}

	/**
	 * @return A comScore log line, counted from the end
	 */
	private static String comScore(int fromEnd) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("comScore");
		// fromEnd is negative, so -1 picks the last line and -2 the one before; a list shorter
		// than -fromEnd throws.
		return logs.get(logs.size() + fromEnd).msg;
	}

	/**
	 * Uses contains, so labels are checked in any order and may sit anywhere in the line.
	 */
	private static void assertLabels(String logged, String... labels) {
		for (String label : labels) {
			assertTrue(logged + " lacks " + label, logged.contains(label));
		}
	}
}
