/*
 * Starts the launcher under Robolectric with four issues on the local backend server, prints one
 * line per grid cell with its issue's customer, catalog and version, and writes a picture of the
 * screen to a PNG. Each issue's adapter item is cast to Provisional, and a cell counts as new when
 * its badge view is visible.
 */
package com.velrotor.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.velrotor.reader.model.content.Provisional;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the launcher under Robolectric against the backend
 * stand-in holding a few issues, prints the kiosk and draws it to target/kiosk.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKiosk extends ReaderTestCase {

	@Test
	public void start() throws Exception {
		// Catalogs 1001 to 1004 all get version 1, so startKiosk(4) waits until all four have
		// cells.
		for (int catalog = 1001; catalog <= 1004; catalog++) {
			backend.addIssue("namdalsavisa", catalog, 1);
		}
		KioskActivity activity = startKiosk(4);
		GridView grid = (GridView) activity.findViewById(R.id.kiosk_view_1);

		System.out.println("Kiosk of " + activity.getTitle() + ":");
		for (int i = 0; i < grid.getChildCount(); i++) {
			Provisional issue = (Provisional) grid.getAdapter().getItem(i);
			// The badge is judged per cell by visibility alone, so a GONE or INVISIBLE badge both
			// print without the download note.
			boolean badge = grid.getChildAt(i).findViewById(R.id.new_badge).getVisibility() == View.VISIBLE;
			System.out.println("  " + issue.getCustomer() + " issue " + issue.getCatalog() + " version " + issue.getVersion()
					+ (badge ? " (new: download)" : ""));
		}
		// The class's NATIVE graphics mode is what lets draw() put real pixels into this bitmap,
		// sized to the laid-out decor view.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must exist or
		// FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/kiosk.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Drawn to target/kiosk.png");
	}
}
