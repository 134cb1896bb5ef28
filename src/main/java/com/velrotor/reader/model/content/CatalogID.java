/*
 * Immutable record of an issue as DatabaseHelper.getCatalog reads it from the catalogs table.
 * Customer and catalog number form the table's key; the folder id, title, published text and
 * version come from the same row. Nothing is validated, so title and published can be null when
 * the row holds null.
 */
package com.velrotor.reader.model.content;

/**
 * An issue stored on the device.
 */
public class CatalogID {
	private final String customer;
	private final int catalog;
	private final int folderId;
	private final String title;
	private final String published;
	private final int version;

	public CatalogID(String customer, int catalog, int folderId, String title, String published, int version) {
		this.customer = customer;
		this.catalog = catalog;
		this.folderId = folderId;
		this.title = title;
		this.published = published;
		this.version = version;
	}

	public String getCustomer() {
		return customer;
	}

	public int getCatalog() {
		return catalog;
	}

	public int getFolderId() {
		return folderId;
	}

	public String getTitle() {
		return title;
	}

	public String getPublished() {
		return published;
	}

	public int getVersion() {
		return version;
	}
}
