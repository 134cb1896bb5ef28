/*
 * A single call that answers whether access is granted, with a message.
 */
package com.velrotor.reader.activityhelper;

public interface ValidationProvider {
	ValidationResponse validateUser();
}
