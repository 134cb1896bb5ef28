/*
 * Reports reading, ad and feed events to comScore as string label maps. getInstance creates a
 * single instance lazily, and its setup sets comScore's app context and base labels: site, virtual
 * community from the comScore.properties asset, edition, platform and the user's custom data.
 * Activity start and stop map to comScore foreground and background. Each view event builds its
 * own label map. An MD5 of the custom user data is kept in preferences, and userLoginChanged
 * builds a fresh instance when that hash differs.
 */
package com.velrotor.reader.amedia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.comscore.analytics.comScore;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.model.content.Ad;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.FullRSS;
import com.velrotor.reader.model.content.RSSListItem;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.spread.Navigation;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.utilities.StringHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.utilities.statistic.TrackingInterface;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Tracker for ComScore.
 */
public class ComScoreAnalyticsTracker extends AbstractTracker {

	/**
	 * Preference key that holds the MD5 of the custom user data between runs, used by
	 * hasUserCredentialsChanged.
	 */
	private static final String COM_SCORE_CREDENTIAL_SUM = "com.reader.comscore.user.credential.sum";
	/**
	 * Shared instance returned by getInstance. forceNewInstance replaces it.
	 */
	private static ComScoreAnalyticsTracker tracker;
	/**
	 * Set through setContext. getOrientation and userLoginChanged read it.
	 */
	private Context context;
	private static final String TAG = ComScoreAnalyticsTracker.class.toString();

	/**
	 * Only the first call creates and sets up the instance. Later calls ignore their argument and
	 * return the existing one.
	 */
	public static TrackingInterface getInstance(Context context) {
		if (tracker == null) {
			tracker = new ComScoreAnalyticsTracker();
			tracker.setup(context);
			tracker.setContext(context);
		}
		return tracker;
	}
	
	@Override
	public void forceNewInstance(Context context) {
		// The replacement runs setup, which sends the base labels and stored hash again, and
		// becomes the instance getInstance returns.
		ComScoreAnalyticsTracker comScoreAnalyticsTracker = new ComScoreAnalyticsTracker();
		comScoreAnalyticsTracker.setup(context);
		tracker = comScoreAnalyticsTracker;
	}
	
	@Override
	public void setupTracker(Context context) {
		// Implemented in singleton contructor
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	private void setup(Context context) {
		// comScore gets the app context before any labels are set.
		comScore.setAppContext(context);

		// Load the virtual community from asset properties
		final String virtual = ResourcesUtilities.getConfigFromAsset(context, "comScore.properties", "Virtual");

		// Setup default comScore tracking variables
		HashMap<String, String> labelDict = new HashMap<String, String>();
		labelDict.put("ns_site", "mainsite");

		// Virtual communities use characteristics to determine audience based on a pre-defined demographic.
		labelDict.put("a_virtual", virtual);

		// Customer account name
		labelDict.put("a_edition", "eavis");

		// Operating system and platform of user, e.g. "android.phone" or "android.tablet".
		// A "." is used to separate platform type from device type.
		labelDict.put("a_app_platform", String.format("android.%s", Screen.isBigScreen() ? "tablet" : "phone"));
		
		// User preferences.
		authenticateUserDataCustom(context, labelDict);
		// Called for its side effect of saving the current hash, and its result is ignored. A
		// later userLoginChanged then reports a change only if the data differs from this point.
		hasUserCredentialsChanged(context);

		comScore.setLabels(labelDict);
	}

	/**
	 * For each ID in authenticate_user_data_custom, reads preference "user_data_custom_" + ID. A
	 * non-empty value is added as a label keyed by the ID. For example, ID "x" with a stored "abc"
	 * adds x=abc, and an empty or missing value adds nothing.
	 */
	private void authenticateUserDataCustom(Context context, HashMap<String, String> labelDict) {
		final String defaultValue = context.getString(R.string.empty);
		SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		String[] customUserData = context.getResources().getStringArray(R.array.authenticate_user_data_custom);
		for (String customID : customUserData) {
			final String key = "user_data_custom_" + customID;
			String value = preferences.getString(key, defaultValue);
			if (value != null && !value.isEmpty()) {
				labelDict.put(customID, value);
			}
		}
	}
	
	@Override
	public void setCustomVariable(int index, String key, String value, int scope) {

	}

	@Override
	public void userLoginChanged() {
		// Only the custom user data labels are sent here. The base labels come only from setup.
		HashMap<String, String> labelDict = new HashMap<String, String>();
		authenticateUserDataCustom(context, labelDict);
		comScore.setLabels(labelDict);
		// A new instance is built only when the hash of the custom data differs from the stored
		// one.
		if(hasUserCredentialsChanged(context)) {
			forceNewInstance(context);
		}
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
		
		comScore.onEnterForeground();
		HashMap<String, String> labelDict = new HashMap<String, String>();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		labelDict.put("a_orientation", getOrientation());
		// Orientation is sent through aggregate each time the app enters the foreground, not as a
		// page view.
		comScore.aggregate(labelDict);
	}

	@Override
	public void trackActivityStop(Activity activity, boolean visitPageDone) {
		comScore.onExitForeground();	
	}

	@Override
	public void trackReading(CatalogID catalog, Section section, int currentPage, Navigation pageOrientation, DisplayMetrics displayMetrics) {
		HashMap<String, String> labelDict = new HashMap<String, String>();

		String pageAsString = StringHelper.addLeadingZero(currentPage);
		String pubDateString = catalog.getPublished();

		// The view name is "epaper.<published>.p<page>.index", where the page comes from
		// StringHelper.addLeadingZero.
		labelDict.put("name", String.format("epaper.%s.p%s.index", pubDateString, pageAsString));
		labelDict.put("a_app_view", "print");
		labelDict.put("a_title", catalog.getTitle());
		labelDict.put("a_datepublish", catalog.getPublished());

		// Print page number for this print view
		labelDict.put("a_print_page", pageAsString);

		labelDict.put("a_orientation", getOrientation());
		comScore.view(labelDict);
	}

	@Override
	public void trackReading(Article article, Section section, long timeOnPage, DisplayMetrics displayMetrics) {
		HashMap<String, String> labelDict = new HashMap<String, String>();

		String pageAsString = StringHelper.addLeadingZero(article.getPage());
		String pubDateString = article.getCatalogID().getPublished();

		labelDict.put("name", String.format("epaper.%s.p%s.index", pubDateString, pageAsString));
		labelDict.put("a_app_view", "reader");
		labelDict.put("a_title", article.getTitle());
		labelDict.put("a_byline", article.getByLine());
		// Word count is the number of tokens split on StringTokenizer's default whitespace
		// delimiters. For example, "Hello big  world" counts 3.
		labelDict.put("a_wordcount", String.valueOf(new StringTokenizer(article.getContent()).countTokens()));
		labelDict.put("a_contentid", article.getExternalId());
		labelDict.put("a_contentidsource", "saxo");
		labelDict.put("a_datepublish", pubDateString);

		// Page number of the article
		labelDict.put("a_reader_page", pageAsString);

		labelDict.put("a_orientation", getOrientation());
		comScore.view(labelDict);
	}

	@Override
	public void trackSearch(CatalogID catalog, String searchString, Action readerAction, int pdfPage) {

	}

	@Override
	public void trackUrl(CatalogID catalog, String name, Type type, Action readerAction) {

	}
	
	@Override
	public void trackAd(CatalogID catalog, Ad ad, Type type, Action readerAction) {
		
		HashMap<String, String> labelDict = new HashMap<String, String>();

		labelDict.put("name", "epaper.ad.insterstitial.index");
		labelDict.put("a_app_ad_id", String.valueOf(ad.getId()));
		// The tracking value has its reserved characters stripped before it is used as a label.
		labelDict.put("a_app_ad_url", stripInvalid(ad.getTracking()));

		comScore.view(labelDict);
	}

	@Override
	public void trackFeed(RSSListItem rssListItem, Type type, Action readerAction, int timeOnPage) {
		
		HashMap<String, String> labelDict = new HashMap<String, String>();

		String id;
		// A FullRSS item is identified by its GUID and any other item by its URL. The name becomes
		// "epaper.feed.details.<id>.<title>".
		if(rssListItem instanceof FullRSS)
		{
			id = ((FullRSS) rssListItem).getGUID();
		}
		else
		{
			id = rssListItem.getUrl();
		}
		
		labelDict.put("name", String.format("epaper.feed.details.%s.%s", id, rssListItem.getTitle()));
		
		labelDict.put("a_app_view", "feed");
		labelDict.put("a_title", rssListItem.getTitle());

		labelDict.put("a_datepublish", rssListItem.getPublished());

		comScore.view(labelDict);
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
		return false;
	}

	/**
	 * Picks the landscape or portrait string resource from Screen.isInLandscape, using the context
	 * set through setContext.
	 */
	private String getOrientation() {

		if(Screen.isInLandscape())
		{
			return context.getString(R.string.landscape);
		}
		else
		{
			return context.getString(R.string.portrait);
		}
	}
	
	private String stripInvalid(String input) {
		
		// In the Java string "\\<" is the regex escape for '<', so the class matches & = / < > +.
		// For example, "a=b&c+d" becomes "abcd".
		return input.replaceAll("[&=/\\<>+]", "");
	}

	/**
	 * Joins each custom ID with its stored value, using R.string.empty as the default, and takes
	 * the MD5 of the result. That hash is compared with the saved sum. On a mismatch the new hash
	 * is saved and true is returned, so a second call with unchanged data returns false.
	 */
	private boolean hasUserCredentialsChanged(Context context) {
		StringBuilder builder = new StringBuilder();
		final String defaultValue = context.getString(R.string.empty);
		SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
		String[] customUserData = context.getResources().getStringArray(R.array.authenticate_user_data_custom);
		for (String customID : customUserData) {
			builder.append(customID);
			final String key = "user_data_custom_" + customID;
			builder.append(preferences.getString(key, defaultValue));
		}
		String credentialsSum = ReaderPreferenceUtilities.getPreferencesString(COM_SCORE_CREDENTIAL_SUM);
		String newSum = StringHelper.md5(builder.toString());
		boolean anyChanges = false;
		// A null hash always counts as a change.
		if (newSum == null || !newSum.equals(credentialsSum)) {
			anyChanges = true;
			ReaderPreferenceUtilities.setPreferenceValue(COM_SCORE_CREDENTIAL_SUM, newSum);
		}
		return anyChanges;
	}
}
