package com.velrotor.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.spread.SpreadModel;

/**
 * Shows one stored issue, named by customer and catalog in the intent.
 */
public class SpreadActivity extends Activity {

	public static final String EXTRA_CUSTOMER = "customer";
	public static final String EXTRA_CATALOG = "catalog";

	private CatalogID catalogID;
	private SpreadModel spreadModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing catalog extra reads as 0. An issue that is not stored leaves catalogID and
		// spreadModel null, and the page view is still shown.
		catalogID = DatabaseHelper.getDatabaseHelper(this).getCatalog(
				getIntent().getStringExtra(EXTRA_CUSTOMER), getIntent().getIntExtra(EXTRA_CATALOG, 0));
		if (catalogID != null) {
			spreadModel = new SpreadModel(catalogID);
		}
		setContentView(R.layout.page_view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.spread_menu, menu);
		return true;
	}

	/**
	 * Null when the issue is not stored on the device.
	 */
	public CatalogID getCatalogID() {
		return catalogID;
	}

	/**
	 * @return The loaded spread, or null when the issue is not stored
	 */
	public SpreadModel getSpreadModel() {
		return spreadModel;
	}
}
