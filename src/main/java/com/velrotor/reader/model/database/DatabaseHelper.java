/*
 * Single shared SQLite helper for reader.db, with three tables. catalogs is keyed by customer and
 * catalog, articles tags rows with customer, catalog and section, and template_packages maps a
 * customer's folder to a file path. Each lookup runs a parameterised query, reads at most the
 * first row, and closes the cursor in finally, also on an early null return.
 */
package com.velrotor.reader.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.content.Section;

import java.io.File;

/**
 * The database of the issues stored on the device.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "reader.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created lazily by getDatabaseHelper; later callers get this same instance whatever context
	 * they pass.
	 */
	private static DatabaseHelper databaseHelper;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			// The application context keeps the shared helper from holding on to the Activity that
			// first asked for it.
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key makes customer and catalog unique, so getCatalog finds at most one row.
		// articles and template_packages have no key, so they can hold duplicates, and only the
		// first match is read.
		db.execSQL("CREATE TABLE catalogs (customer TEXT NOT NULL, catalog INTEGER NOT NULL, folder_id INTEGER, "
				+ "title TEXT, published TEXT, version INTEGER NOT NULL, PRIMARY KEY (customer, catalog))");
		db.execSQL("CREATE TABLE articles (customer TEXT NOT NULL, catalog INTEGER NOT NULL, section INTEGER)");
		db.execSQL("CREATE TABLE template_packages (customer TEXT NOT NULL, folder_id INTEGER NOT NULL, file TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return The stored issue, or null when it is not stored
	 */
	public CatalogID getCatalog(String customer, int catalog) {
		// rawQuery binds only strings, so the catalog number is passed as text.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT folder_id, title, published, version FROM catalogs WHERE customer = ? AND catalog = ?",
				new String[] {customer, String.valueOf(catalog)});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the SELECT order: 0 is folder_id, 1 is title, 2 is published
			// and 3 is version.
			return new CatalogID(customer, catalog, cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return true when the issue has any article, of the section when one is given
	 */
	public boolean hasArticles(CatalogID catalogID, Section section) {
		String sql = "SELECT 1 FROM articles WHERE customer = ? AND catalog = ?";
		String[] args = {catalogID.getCustomer(), String.valueOf(catalogID.getCatalog())};
		// With a null section the query spans every section of the issue. With a section whose id
		// is 4, it adds the extra condition and binds a third argument of "4".
		if (section != null) {
			sql += " AND section = ?";
			args = new String[] {args[0], args[1], String.valueOf(section.getId())};
		}
		// LIMIT 1 stops at the first match, so moveToFirst is true exactly when any matching row
		// exists.
		Cursor cursor = getReadableDatabase().rawQuery(sql + " LIMIT 1", args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return The stored template package of the folder, or null when there is none
	 */
	public File getTemplatePackage(String customer, int folderId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT file FROM template_packages WHERE customer = ? AND folder_id = ?",
				new String[] {customer, String.valueOf(folderId)});
		try {
			// Wraps the stored path in a File without checking that the file exists.
			return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
