/*
 * Checks that each kiosk cell's banner and new badge follow how far its issue is stored on the
 * device, comparing the server's version with the stored one. The badge bitmap's colour is derived
 * from the action bar's start colour.
 */
package com.velrotor.reader.amedia.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.ReaderTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmediaGalleryViewItemTest extends ReaderTestCase {

	@Test
	public void eachKioskCellShowsItsIssuesDownloadState() throws Exception {
		// The server lists issue 1 at version 1, issue 2 at 3 and issue 3 at 2; only issues 2 and
		// 3 get stored rows, both at version 2.
		backend.addIssue("namdalsavisa", 1, 1);
		backend.addIssue("namdalsavisa", 2, 3);
		backend.addIssue("namdalsavisa", 3, 2);
		String insert = "INSERT INTO catalogs (customer, catalog, folder_id, title, published, version) VALUES (?, ?, 1, 'NA', '2026-12-12', ?)";
		store(insert, "namdalsavisa", 2, 2);
		store(insert, "namdalsavisa", 3, 2);

		KioskActivity activity = startKiosk(3);
		GridView grid = (GridView) activity.findViewById(R.id.kiosk_view_1);

		// Issue 1 has no row, issue 2's stored 2 is below the server's 3, and issue 3's stored 2
		// matches, so the three cells show the three download states; only the up-to-date issue
		// hides its badge.
		assertCell(grid.getChildAt(0), 0xFF2E7D32, View.VISIBLE);
		assertCell(grid.getChildAt(1), 0xFFC62828, View.VISIBLE);
		assertCell(grid.getChildAt(2), 0xFF9E9E9E, View.GONE);

		float[] hsv = new float[3];
		Color.colorToHSV(activity.getColor(R.color.action_bar_start), hsv);
		// The expected badge colour is the action bar colour with its saturation set to 0.2.
		hsv[1] = 0.2f;
		Bitmap badge = ((BitmapDrawable) grid.getChildAt(0).findViewById(R.id.new_badge).getBackground()).getBitmap();
		assertEquals(Color.HSVToColor(hsv), badge.getPixel(50, 30));
		// A point outside the badge's drawn shape stays fully transparent.
		assertEquals(0, badge.getPixel(10, 60));
	}

	private static void assertCell(View cell, int bannerColour, int badgeVisibility) {
		Bitmap banner = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.banner_image)).getDrawable()).getBitmap();
		// The banner is sampled 10 px from its left and bottom edges.
		assertEquals(bannerColour, banner.getPixel(10, banner.getHeight() - 10));
		assertEquals(badgeVisibility, cell.findViewById(R.id.new_badge).getVisibility());
	}
}
