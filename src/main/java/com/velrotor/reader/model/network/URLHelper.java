package com.velrotor.reader.model.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLHelper {

	/**
	 * Opens the URL; an HTTP error status is an IOException.
	 */
	public static InputStream getInputStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int status = connection.getResponseCode();
		if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return connection.getInputStream();
	}
}
