/*
 * Tests when the dynamic-menu overlay dialog appears over an opened issue, what it draws, and how
 * closing it or a server-side switch stops it for later opens. Issues are written straight into
 * the app's database, and openIssue waits for the background check with the server before looking
 * the dialog up by its tag.
 */
package com.velrotor.reader.amedia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestCase;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.amedia.fragments.dialogs.DynamicOverlayDialogFragment;

import backend.BackendServer;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicOverlayFragmentTest extends ReaderTestCase {

	@Test
	public void theOverlayHighlightsTheDynamicMenuItemUntilClosed() throws Exception {
		// The overlay needs the issue row, at least one article and a template package for the
		// issue's folder.
		storeIssue(true, true);
		SpreadActivity activity = openIssue(5);
		DynamicOverlayDialogFragment overlay = overlay(activity);
		assertTrue(overlay.getDialog().isShowing());

		View item = activity.findViewById(R.id.menu_dynamic);
		int[] location = new int[2];
		item.getLocationInWindow(location);
		// The overlay's background is one bitmap: the dimming colour everywhere except a cleared
		// rectangle over the menu item.
		Bitmap highlight = ((BitmapDrawable) overlay.root.getBackground()).getBitmap();
		int colour = activity.getColor(R.color.dynamic_overlay_color);
		// Pixel (5, 400) lies outside the cleared area, so its RGB equals the overlay colour and
		// its alpha is at least the colour's.
		int dimmed = highlight.getPixel(5, 400);
		assertEquals(colour & 0xFFFFFF, dimmed & 0xFFFFFF);
		assertTrue(Color.alpha(dimmed) >= Color.alpha(colour));
		// The centre of the item's height less 20 px is fully transparent, i.e. zero, inside the
		// cleared rectangle.
		assertEquals(0, highlight.getPixel(location[0] + item.getWidth() / 2, 10 + (item.getHeight() - 20) / 2));
		ImageView arrow = (ImageView) overlay.root.findViewById(R.id.dynamic_overlay_arrow);
		Bitmap line = ((BitmapDrawable) arrow.getDrawable()).getBitmap();
		// The arrow is drawn into its own bitmap as wide as the overlay root.
		assertEquals(overlay.root.getWidth(), line.getWidth());
		View text = overlay.root.findViewById(R.id.dynamic_textview);
		// The arrow runs from 100 px left of the text's right edge to the item's horizontal
		// centre.
		float fromX = text.getX() + text.getWidth() - 100, toX = location[0] + item.getWidth() / 2f;
		float toY = 10 + item.getHeight(); // 20 px below the cleared rect, which ends 20 px short of the item
		// A point halfway along the line, measured from the bitmap's bottom edge to toY, must be
		// drawn, so alpha above zero.
		assertTrue(Color.alpha(line.getPixel(Math.round((fromX + toX) / 2), Math.round((line.getHeight() + toY) / 2))) > 0);

		// Closing removes the dialog after the main looper runs, and stores the preference that
		// keeps it from coming back.
		overlay.root.findViewById(R.id.dynamic_view_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(overlay.isAdded());
		assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean(DynamicOverlayFragment.HIDE_DYNAMIC_OVERLAY));
		// The reopened issue still meets every data condition, yet no overlay is added because of
		// the stored preference.
		assertNull(overlay(openIssue(5)));
	}

	@Test
	public void theServerSwitchesTheOverlayOffAndOnForLaterOpens() throws Exception {
		storeIssue(true, true);
		// The server's answer on open stores the deactivated preference, and the next open shows
		// no overlay.
		backend.deactivateDynamicOverlay("namdalsavisa");
		openIssue(5);
		assertTrue(ReaderPreferenceUtilities.getPreferenceBoolean(DynamicOverlayFragment.DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED));
		assertNull(overlay(openIssue(5)));

		// A fresh server no longer deactivates it, so the first open clears the preference and the
		// second shows the overlay again.
		backend.stop();
		backend = BackendServer.start();
		openIssue(5);
		assertFalse(ReaderPreferenceUtilities.getPreferenceBoolean(DynamicOverlayFragment.DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED));
		assertTrue(overlay(openIssue(5)).isAdded());
	}

	@Test
	public void noOverlayWithoutAStoredIssueArticlesOrTemplatePackage() throws Exception {
		// Catalog 5 has no stored row yet, so nothing is shown.
		assertNull(overlay(openIssue(5)));
		// The issue row and package without articles still give no overlay.
		storeIssue(false, true);
		assertNull(overlay(openIssue(5)));
		// Articles without a template package give no overlay either, covering each missing part
		// in turn.
		store("DELETE FROM template_packages");
		store("INSERT INTO articles (customer, catalog, section) VALUES ('namdalsavisa', 5, 1)");
		assertNull(overlay(openIssue(5)));
	}

	/**
	 * Rows use folder 3 in both catalogs and template_packages, since the package is matched to
	 * the issue by customer and folder.
	 */
	private static void storeIssue(boolean articles, boolean templatePackage) {
		store("INSERT INTO catalogs (customer, catalog, folder_id, title, published, version) VALUES ('namdalsavisa', 5, 3, 'NA', '2026-12-12', 1)");
		if (articles) {
			store("INSERT INTO articles (customer, catalog, section) VALUES ('namdalsavisa', 5, 1)");
		}
		if (templatePackage) {
			store("INSERT INTO template_packages (customer, folder_id, file) VALUES ('namdalsavisa', 3, 'templates.zip')");
		}
	}

	/**
	 * Opens the issue, waits for the check with the server and lets a later layout pass run.
	 */
	private static SpreadActivity openIssue(int catalog) throws Exception {
		// The activity takes the issue by customer and catalog extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpreadActivity.class)
				.putExtra(SpreadActivity.EXTRA_CUSTOMER, "namdalsavisa").putExtra(SpreadActivity.EXTRA_CATALOG, catalog);
		SpreadActivity activity = Robolectric.buildActivity(SpreadActivity.class, intent).setup().get();
		// AsyncTask's pool executor is taken to be a ThreadPoolExecutor so its active count and
		// queue can be polled; both must be empty before the check counts as done.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// A new layout pass lets views sized after the server's answer be measured before the
		// overlay is inspected.
		activity.getWindow().getDecorView().requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Returns null when no overlay dialog was added under its tag.
	 */
	private static DynamicOverlayDialogFragment overlay(SpreadActivity activity) {
		return (DynamicOverlayDialogFragment) activity.getFragmentManager().findFragmentByTag(DynamicOverlayFragment.DYNAMIC_OVERLAY_DIALOG);
	}
}
