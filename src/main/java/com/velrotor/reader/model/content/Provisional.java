/*
 * Immutable kiosk entry built from one JSON object's customer, catalog and version. Authenticate
 * uses the customer and catalog to name the issue it opens in SpreadActivity.
 */
package com.velrotor.reader.model.content;

import com.velrotor.reader.fragments.helper.ImageContainer;

/**
 * An issue that the server lists in the kiosk.
 */
public class Provisional implements ImageContainer {
	private final String customer;
	private final int catalog;
	private final int version;

	public Provisional(String customer, int catalog, int version) {
		this.customer = customer;
		this.catalog = catalog;
		this.version = version;
	}

	public String getCustomer() {
		return customer;
	}

	public int getCatalog() {
		return catalog;
	}

	public int getVersion() {
		return version;
	}
}
