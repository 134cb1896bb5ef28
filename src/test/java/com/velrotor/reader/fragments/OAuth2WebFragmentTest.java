/*
 * Tests the OAuth2 login page shown in LoginActivity: how its WebViewClient handles the app's
 * internal callbacks for login and logout, and how it falls back after an empty or failed page.
 * The login callback stores a client token in default preferences that the next login page's URL
 * carries, and the logout callback removes it again; either one notifies the trackers once of the
 * login change.
 */
package com.velrotor.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.LoginActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAuth2WebFragmentTest extends ReaderTestCase {

	/**
	 * The device's unique id is appended after udid= to form the full URL.
	 */
	private static final String LOGIN_PAGE = "http://localhost:18089/oauth/login?customer=namdalsavisa&udid=";

	@Test
	public void theLoginCallbackStoresTheTokenThatTheNextLoginPageCarries() throws Exception {
		KioskActivity kiosk = startKiosk(0);
		shadowOf(kiosk).clickMenuItem(R.id.menu_login);
		Intent login = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The unique id is read only after the kiosk has started, once it exists in
		// reader_preferences.
		String uniqueId = RuntimeEnvironment.getApplication().getSharedPreferences("reader_preferences", 0).getString("preference_unique_id", null);

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		WebView webView = webView(activity);
		assertEquals(LOGIN_PAGE + uniqueId, shadowOf(webView).getLastLoadedUrl());
		// The counter is registered after the page is loaded, so only the callback's notification
		// is counted.
		int[] told = countLoginChanges();

		// Returning true means the client took over the internal callback URL instead of letting
		// the WebView load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "vlinternal://oauth?client_token=T9&email=ann@example.org"));

		assertEquals("T9", defaultPreferences().getString("client_token", null));
		// composeExtra builds the query suffix from the stored email and token.
		assertEquals("&oauth=true&email=ann@example.org&client_token=T9", OAuth2WebFragment.composeExtra(activity));
		assertEquals(1, told[0]);
		Intent kioskIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(KioskActivity.class.getName(), kioskIntent.getComponent().getClassName());
		// CLEAR_TOP makes the started kiosk replace the activities above an existing one.
		assertTrue((kioskIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// A new login activity appends the stored token to its page URL.
		assertEquals(LOGIN_PAGE + uniqueId + "&client_token=T9",
				shadowOf(webView(Robolectric.buildActivity(LoginActivity.class).setup().get())).getLastLoadedUrl());
	}

	@Test
	public void theLogoutCallbackForgetsTheUserAndReloadsTheLoginPage() {
		// A token and user data are stored first so the logout can be seen removing them.
		defaultPreferences().edit().putString("client_token", "T9").commit();
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", 0);
		user.edit().putString("user_data_custom_subscriber_id", "42").putString("user_email", "ann@example.org").commit();
		WebView webView = webView(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&client_token=T9"));
		int[] told = countLoginChanges();

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "vlinternal://oauth?logout=1"));

		// Logout removes the token and the subscriber id but keeps the email.
		assertFalse(defaultPreferences().contains("client_token"));
		assertFalse(user.contains("user_data_custom_subscriber_id"));
		assertEquals("ann@example.org", user.getString("user_email", null));
		assertEquals(1, told[0]);
		assertFalse(shadowOf(webView).getLastLoadedUrl().contains("client_token"));
	}

	@Test
	public void aFailedOrEmptyLoginPageFallsBackAndOtherSchemesAreLeftToTheWebView() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String fallback = activity.getString(R.string.url_fallback_oauth);
		String loginPage = shadowOf(webView).getLastLoadedUrl();

		// A finished page other than the login page changes nothing.
		client.onPageFinished(webView, "http://localhost:18089/other?page=1");
		assertEquals(loginPage, shadowOf(webView).getLastLoadedUrl());
		// The login page finishing in this test environment is treated as an empty page and
		// swapped for the fallback.
		client.onPageFinished(webView, loginPage);
		assertEquals(fallback, shadowOf(webView).getLastLoadedUrl());

		webView.loadUrl(loginPage);
		// A load error on the login page also switches to the fallback.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", loginPage);
		assertEquals(fallback, shadowOf(webView).getLastLoadedUrl());
		final int[] loads = new int[1];
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				loads[0]++;
			}
		});
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		// An error on the fallback itself loads nothing more, so the counted title callbacks stay
		// at zero.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", fallback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, loads[0]);

		// An ordinary web link is left to the WebView, and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/help"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * The fragment is found by its layout id in the activity's fragment manager.
	 */
	private static WebView webView(LoginActivity activity) {
		return ((OAuth2WebFragment) activity.getFragmentManager().findFragmentById(R.id.login_fragment)).getWebView();
	}

	/**
	 * The client token lives in the default shared preferences, apart from the user and reader
	 * preference files.
	 */
	private static SharedPreferences defaultPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
