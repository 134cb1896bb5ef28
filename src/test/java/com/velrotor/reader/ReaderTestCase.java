package com.velrotor.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.comscore.analytics.comScore;
import com.velrotor.reader.amedia.ComScoreAnalyticsTracker;
import com.velrotor.reader.amedia.TNSAppSensorTracker;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.utilities.TrackingUtilities;

import backend.BackendServer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a new backend stand-in, and afterwards clears the statics that live on
 * in the JVM (trackers, database helper), so the next test's Application starts as on a new device.
 */
public abstract class ReaderTestCase {

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start();
	}

	@After
	public void resetStatics() throws Exception {
		backend.stop();
		shadowOf(Looper.getMainLooper()).idle();
		((Collection<?>) field(TrackingUtilities.getTracker(), TrackingUtilities.class, "trackers")).clear();
		((Map<?, ?>) field(null, comScore.class, "persistentLabels")).clear();
		setStatic(ComScoreAnalyticsTracker.class, "tracker");
		setStatic(TNSAppSensorTracker.class, "spring");
		DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).close();
		setStatic(DatabaseHelper.class, "databaseHelper");
	}

	/**
	 * Writes to the app's database as the reader's download would.
	 */
	protected static void store(String sql, Object... args) {
		DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks go on.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
