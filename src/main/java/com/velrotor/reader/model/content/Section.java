package com.velrotor.reader.model.content;

/**
 * A section of an issue.
 */
public class Section {
	private final int id;

	public Section(int id) {
		// Matches the section column of the articles table.
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
