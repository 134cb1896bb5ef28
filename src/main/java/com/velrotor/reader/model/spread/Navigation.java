package com.velrotor.reader.model.spread;

/**
 * How the pages of a spread are shown.
 */
public enum Navigation {
	/**
	 * The constant names are lower case; name() and valueOf use them exactly as written.
	 */
	portrait, landscape
}
