package com.velrotor.reader.model.spread;

import com.velrotor.reader.model.content.CatalogID;

/**
 * The loaded spread of a stored issue.
 */
public class SpreadModel {
	private final CatalogID catalogID;

	/**
	 * SpreadActivity builds it only for an issue found in the database.
	 */
	public SpreadModel(CatalogID catalogID) {
		this.catalogID = catalogID;
	}

	public CatalogID getCatalogID() {
		return catalogID;
	}
}
