package com.velrotor.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import com.comscore.analytics.comScore;
import com.velrotor.reader.amedia.ComScoreAnalyticsTracker;
import com.velrotor.reader.amedia.TNSAppSensorTracker;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.TrackingUtilities;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a new backend stand-in, and afterwards clears the statics that live on
 * in the JVM (trackers, database helper), so the next test's Application starts as on a new device.
 */
public abstract class ReaderTestCase {

	protected BackendServer backend;
	/**
	 * Set only by answerMalformed, so it stays null in most tests.
	 */
	private HttpServer malformed;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start();
	}

	@After
	public void resetStatics() throws Exception {
		backend.stop();
		if (malformed != null) {
			malformed.stop(0);
		}
		// Runs whatever the test left posted on the main looper while the trackers and database
		// helper still exist.
		shadowOf(Looper.getMainLooper()).idle();
		((Collection<?>) field(TrackingUtilities.getTracker(), TrackingUtilities.class, "trackers")).clear();
		((Map<?, ?>) field(null, comScore.class, "persistentLabels")).clear();
		setStatic(ComScoreAnalyticsTracker.class, "tracker");
		setStatic(TNSAppSensorTracker.class, "spring");
		// Closes the open database before dropping the singleton, so the next getDatabaseHelper
		// call does not find the old helper.
		DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).close();
		setStatic(DatabaseHelper.class, "databaseHelper");
	}

	/**
	 * Replaces the backend by a server on its port that answers every request with a page that is
	 * not JSON.
	 */
	protected void answerMalformed() throws Exception {
		backend.stop();
		// Binds the port the app is pointed at. The backend is stopped first, because otherwise
		// the port would still be in use.
		malformed = HttpServer.create(new InetSocketAddress("localhost", BackendServer.PORT), 0);
		malformed.createContext("/", exchange -> {
			byte[] page = "<html>down for maintenance</html>".getBytes("UTF-8");
			// The length is the byte count after UTF-8 encoding, not the character count.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		malformed.start();
	}

	/**
	 * Starts the launcher and waits until its grid holds the given number of issues.
	 */
	protected static KioskActivity startKiosk(int issues) throws Exception {
		KioskActivity activity = Robolectric.buildActivity(KioskActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.kiosk_view_1);
		// With 0 issues, this returns after the first looper pass, without waiting for the listing
		// to load.
		waitUntil(() -> grid.getChildCount() == issues);
		return activity;
	}

	/**
	 * Registers a tracker that counts the userLoginChanged calls it is handed.
	 */
	protected static int[] countLoginChanges() {
		// A one-element array lets the anonymous tracker count, and the caller reads told[0] after
		// the calls.
		final int[] told = new int[1];
		TrackingUtilities.getTracker().addTracker(new AbstractTracker() {
			@Override
			public void setupTracker(Context context) {
			}

			@Override
			public void userLoginChanged() {
				told[0]++;
			}
		});
		return told;
	}

	/**
	 * Writes to the app's database as the reader's download would.
	 */
	protected static void store(String sql, Object... args) {
		// The args are bound to the ? placeholders in order.
		DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Waits for the tasks queued on AsyncTask's serial executor, then runs what they posted.
	 */
	protected static void finishSerialTasks() throws Exception {
		// The serial executor runs tasks one at a time in order. Once this empty task has run,
		// every task queued before it has finished.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
		// Runs the onPostExecute work those tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks go on.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The short sleep leaves time for background threads between looper passes.
			Thread.sleep(20);
		}
	}

	/**
	 * Pass a null owner to read a static field.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Nulls the static field.
	 */
	private static void setStatic(Class<?> type, String name) throws Exception {
		setStatic(type, name, null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
