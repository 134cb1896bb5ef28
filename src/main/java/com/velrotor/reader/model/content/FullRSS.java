package com.velrotor.reader.model.content;

/**
 * An RSS item read in full, named by its GUID.
 */
public class FullRSS extends RSSListItem {
	private final String guid;

	public FullRSS(String url, String title, String published, String guid) {
		super(url, title, published);
		// Adds only the GUID; url, title and published come from RSSListItem.
		this.guid = guid;
	}

	public String getGUID() {
		return guid;
	}
}
