/*
 * Contract behind Authenticate and the kiosk's logout: authenticate returns the parsed answer or
 * throws IOException, and logout returns a boolean.
 */
package com.velrotor.reader.model.network;

import com.velrotor.reader.model.content.parsers.AuthenticateParser;

import java.io.IOException;

public interface AuthenticationProvider {
	AuthenticateParser authenticate(String customer, int publicationId, String email, String password, String subscriptionNumber, String alternativeInput, String formxmlOverride) throws IOException;

	boolean logout();
}
