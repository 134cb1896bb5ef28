/*
 * Tests StandardValidationProvider against the local backend server with the credentials held in
 * user_preferences, covering a refusal, a grant, an unreachable server and a non-JSON answer. The
 * setup swaps Application's static context for one whose resources report the OAuth2 flag as
 * false.
 */
package com.velrotor.reader.activityhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The validation of a build whose login is not the OAuth2 page (use_external_oauth2 false).
 */
@RunWith(RobolectricTestRunner.class)
public class StandardValidationProviderTest extends ReaderTestCase {

	/**
	 * The real test application, kept for reading preferences and the expected message strings.
	 */
	private Context app;

	@Before
	public void useBuildWithoutOauth() throws Exception {
		app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		// Wraps the app's own assets, metrics and configuration, so every resource but this one
		// flag resolves as in the build.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				// For use_external_oauth2 the first operand is false and super is never asked, so
				// the flag reads false; any other id returns the real value.
				return id != R.bool.use_external_oauth2 && super.getBoolean(id);
			}
		};
		// Code that reads resources through Application's static context now sees the overridden
		// flag, while the app itself keeps its own resources.
		setStatic(Application.class, "context", new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		// commit() writes synchronously, so the provider sees the credentials; the password holds
		// an ampersand to exercise how it is encoded.
		app.getSharedPreferences("user_preferences", 0).edit()
				.putString("user_email", "ann@example.org").putString("user_password", "pa&ss").commit();
	}

	@Test
	public void theBackendValidatesTheStoredCredentials() {
		// Before any subscriber is added the backend refuses with its own message, which the
		// response passes through unchanged.
		ValidationResponse refused = new StandardValidationProvider().validateUser();
		assertFalse(refused.isAccessGranted());
		assertEquals("No subscription found", refused.getMessage());

		backend.addSubscriber("ann@example.org", "pa&ss", "");
		ValidationResponse granted = new StandardValidationProvider().validateUser();
		assertTrue(granted.isAccessGranted());
		assertEquals("", granted.getMessage());
		// The request log must not hold the word "password", and the log is also the failure
		// message so a leak shows what was sent.
		assertFalse(backend.accessLog().toString(), backend.accessLog().toString().contains("password"));
	}

	@Test
	public void anUnreachableOrMalformedBackendRefusesWithItsMessage() throws Exception {
		// With the server stopped the connection fails, and the refusal carries the app's
		// no_network string.
		backend.stop();
		ValidationResponse unreachable = new StandardValidationProvider().validateUser();
		assertFalse(unreachable.isAccessGranted());
		assertEquals(app.getString(R.string.no_network), unreachable.getMessage());

		// The port now answers HTML with status 200, so the connection works but parsing fails,
		// giving error_logging_in instead.
		answerMalformed();
		ValidationResponse malformed = new StandardValidationProvider().validateUser();
		assertFalse(malformed.isAccessGranted());
		assertEquals(app.getString(R.string.error_logging_in), malformed.getMessage());
	}
}
