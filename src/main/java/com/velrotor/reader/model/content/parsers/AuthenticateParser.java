/*
 * Parses the whole stream as one JSON object inside the constructor, so the getters only return
 * stored values. Text that is not JSON, or a missing or non-boolean access_granted, surfaces as an
 * IOException that wraps the JSONException.
 */
package com.velrotor.reader.model.content.parsers;

import android.content.Context;

import com.velrotor.reader.utilities.StreamHandling;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the backend's answer to an authentication: access_granted and message.
 */
public class AuthenticateParser {

	private final boolean accessGranted;
	private final String message;

	public AuthenticateParser(Context context, InputStream inputStream) throws IOException {
		try {
			JSONObject result = new JSONObject(StreamHandling.getContent(inputStream));
			accessGranted = result.getBoolean("access_granted");
			// optString turns a missing message into an empty string rather than null.
			message = result.optString("message");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public boolean isAccessGranted() {
		return accessGranted;
	}

	public String getMessage() {
		return message;
	}
}
