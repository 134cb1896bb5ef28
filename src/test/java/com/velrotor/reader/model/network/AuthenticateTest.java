/*
 * Robolectric tests of how Authenticate behaves when driven from the kiosk screen: the
 * client-token check at kiosk start, authentication when an issue tile is tapped, logout clearing
 * the stored user, and the no-network toast when a request fails. Each test stores values in the
 * default preferences or in the "user_preferences" file, starts the kiosk, acts on it, and then
 * waits for a toast, a started activity or a log entry. Log entries are read by position under
 * TAG, so the order in which requests are logged matters.
 */
package com.velrotor.reader.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestCase;
import com.velrotor.reader.SpreadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateTest extends ReaderTestCase {

	/**
	 * Class.toString() gives "class " followed by the qualified name, so the log lookups below
	 * find only entries logged under that exact string.
	 */
	private static final String TAG = Authenticate.class.toString();

	@Test
	public void validationAtKioskStartNeedsAStoredClientToken() throws Exception {
		// No client_token is stored yet, so starting the kiosk must show the "No Oauth" toast.
		startKiosk(0);
		waitUntil(() -> "No Oauth".equals(ShadowToast.getTextOfLatestToast()));

		// The toast count is reset so that only toasts from the second start are counted.
		ShadowToast.reset();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("client_token", "T1").commit();
		startKiosk(0);
		// Queued tasks run before the count is checked, so a toast raised late would still be
		// caught.
		finishSerialTasks();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aTapOnAnIssueAuthenticatesTheStoredUserForIt() throws Exception {
		backend.addIssue("namdalsavisa", 7, 1);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("client_token", "T1")
				.putString("email", "ann@example.org").commit();
		// The password contains a space, so its form-encoded "pa+ss" must never show up in the
		// log.
		userPreferences().edit().putString("user_email", "ann@example.org").putString("user_password", "pa ss").commit();
		KioskActivity activity = startKiosk(1);

		tapFirstIssue(activity);
		// The backend does not know T1 yet, so the tap is refused and no activity may start.
		waitUntil(() -> "No subscription found".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once T1 is registered, the same tap must open SpreadActivity for catalog 7 of the same
		// customer.
		backend.addClientToken("T1");
		tapFirstIssue(activity);
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpreadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("namdalsavisa", intent.getStringExtra(SpreadActivity.EXTRA_CUSTOMER));
		assertEquals(7, intent.getIntExtra(SpreadActivity.EXTRA_CATALOG, 0));

		// The first entry under TAG must be the authenticate request, with the password masked as
		// **** and the oauth, email and token parameters in that order.
		String logged = ShadowLog.getLogsForTag(TAG).get(0).msg;
		assertTrue(logged, logged.contains("&password=****&") && logged.contains("&oauth=true&email=ann@example.org&client_token=T1"));
		assertFalse(logged.contains("pa+ss"));
		// The access log holds only each request's method and URI, so this check passes only while
		// the password is sent outside the URI.
		assertFalse(backend.accessLog().toString(), backend.accessLog().toString().contains("password"));
	}

	@Test
	public void logoutBlanksTheStoredUserAndTellsTheTracker() throws Exception {
		// told[0] is read at the end and must be 1, meaning one notification for one logout.
		int[] told = countLoginChanges();
		userPreferences().edit().putString("user_email", "ann@example.org").putString("user_password", "secret")
				.putString("user_subscription_number", "123").putString("user_alternative_input", "x")
				.putString("user_data_custom_subscriber_id", "42").commit();
		KioskActivity activity = startKiosk(0);

		shadowOf(activity).clickMenuItem(R.id.menu_logout);

		// Each key must be stored as an empty string rather than removed, because a removed key
		// would return the null default here.
		for (String key : new String[] {"user_email", "user_password", "user_subscription_number", "user_alternative_input", "user_data_custom_subscriber_id"}) {
			assertEquals(key, "", userPreferences().getString(key, null));
		}
		assertEquals(1, told[0]);
	}

	@Test
	public void anUnreachableOrMalformedBackendShowsNoNetwork() throws Exception {
		backend.addIssue("namdalsavisa", 7, 1);
		KioskActivity activity = startKiosk(1);
		String noNetwork = activity.getString(R.string.no_network);

		// With the server stopped, the request cannot connect at all.
		backend.stop();
		tapFirstIssue(activity);
		waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		// A reachable backend that gives an unparsable answer must lead to the same toast as an
		// unreachable one.
		answerMalformed();
		tapFirstIssue(activity);
		waitUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		// Index 2 is the third entry under TAG, so this check holds only while the requests in
		// this test log in this order.
		assertTrue(ShadowLog.getLogsForTag(TAG).get(2).msg.startsWith("URL: http://localhost:18089/authenticate?"));
	}

	private static SharedPreferences userPreferences() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", 0);
	}

	private static void tapFirstIssue(KioskActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.kiosk_view_1);
		// This needs the grid to have laid out at least one child, and it reports position 0 with
		// id 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}
}
