/*
 * Immutable URL, title and published text of one feed entry. FullRSS extends it with a GUID, and
 * trackFeed receives it.
 */
package com.velrotor.reader.model.content;

/**
 * An item of an RSS feed list.
 */
public class RSSListItem {
	private final String url;
	private final String title;
	private final String published;

	public RSSListItem(String url, String title, String published) {
		this.url = url;
		this.title = title;
		this.published = published;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getPublished() {
		return published;
	}
}
