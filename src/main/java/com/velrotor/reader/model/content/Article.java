/*
 * Immutable value for one article: the stored issue it belongs to, its page number, title,
 * by-line, body content and an external id. All fields are set once in the constructor and are
 * only read afterwards. Nothing is validated, so null strings pass through unchanged.
 */
package com.velrotor.reader.model.content;

/**
 * An article of a stored issue.
 */
public class Article {
	private final CatalogID catalogID;
	private final int page;
	private final String title;
	private final String byLine;
	private final String content;
	private final String externalId;

	public Article(CatalogID catalogID, int page, String title, String byLine, String content, String externalId) {
		this.catalogID = catalogID;
		this.page = page;
		this.title = title;
		this.byLine = byLine;
		this.content = content;
		this.externalId = externalId;
	}

	public CatalogID getCatalogID() {
		return catalogID;
	}

	public int getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}

	public String getByLine() {
		return byLine;
	}

	public String getContent() {
		return content;
	}

	public String getExternalId() {
		return externalId;
	}
}
