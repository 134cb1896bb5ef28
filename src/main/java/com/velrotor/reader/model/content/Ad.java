package com.velrotor.reader.model.content;

/**
 * An ad shown in an issue, with its tracking address.
 */
public class Ad {
	private final int id;
	private final String tracking;

	/**
	 * Immutable; trackers receive it through trackAd.
	 */
	public Ad(int id, String tracking) {
		this.id = id;
		this.tracking = tracking;
	}

	public int getId() {
		return id;
	}

	public String getTracking() {
		return tracking;
	}
}
