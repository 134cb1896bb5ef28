/*
 * Immutable answer holding a grant flag, a message and a reason; ValidateUser reads the flag and
 * the message to decide whether to toast.
 */
package com.velrotor.reader.activityhelper;

/**
 * The answer of a ValidationProvider.
 */
public class ValidationResponse {
	private final boolean accessGranted;
	private final String message;
	private final String reason;

	public ValidationResponse(boolean accessGranted, String message, String reason) {
		this.accessGranted = accessGranted;
		this.message = message;
		this.reason = reason;
	}

	public boolean isAccessGranted() {
		return accessGranted;
	}

	public String getMessage() {
		return message;
	}
}
