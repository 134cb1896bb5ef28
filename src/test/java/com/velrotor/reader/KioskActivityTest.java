/*
 * Checks that launching the kiosk brings up the app's own Application subclass, that its trackers
 * log to their tags, and that each grid cell is that build's gallery item.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.velrotor.reader.amedia.view.AmediaGalleryViewItem;
import com.velrotor.reader.utilities.TrackingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KioskActivityTest extends ReaderTestCase {

	@Test
	public void launcherStartsTheAmediaApplicationAndListsTheBackendsIssues() throws Exception {
		backend.addIssue("namdalsavisa", 101, 1);
		backend.addIssue("namdalsavisa", 102, 1);
		// An issue of another customer is added so that startKiosk(2) only completes if the grid
		// lists just this customer's two issues.
		backend.addIssue("othercustomer", 900, 1);

		KioskActivity activity = startKiosk(2);

		assertTrue(RuntimeEnvironment.getApplication() instanceof com.velrotor.reader.amedia.Application);
		TrackingUtilities.getTracker().appStarted();
		TrackingUtilities.getTracker().trackActivityStart(activity, false);
		// The "spring" tag has one entry after appStarted, while comScore's entry at index 1 is
		// the aggregate line that follows the activity's foreground line.
		assertEquals(1, ShadowLog.getLogsForTag("spring").size());
		assertTrue(ShadowLog.getLogsForTag("comScore").get(1).msg.startsWith("aggregate"));

		GridView grid = (GridView) activity.findViewById(R.id.kiosk_view_1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertTrue(grid.getChildAt(i) instanceof AmediaGalleryViewItem);
		}
	}
}
