package com.velrotor.reader.model.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLHelper {

	/**
	 * Opens the URL; an HTTP error status is an IOException.
	 */
	public static InputStream getInputStream(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	/**
	 * Posts the URL's query as a form body to the URL without it, so values such as a password
	 * stay out of the request line that servers and proxies log; an HTTP error status is an
	 * IOException.
	 */
	public static InputStream postInputStream(String url) throws IOException {
		// Split at the first '?' only; a URL without one posts an empty body.
		String[] parts = url.split("\\?", 2);
		HttpURLConnection connection = (HttpURLConnection) new URL(parts[0]).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream body = connection.getOutputStream()) {
			// The query is sent exactly as written in the URL, so it must already be URL-encoded.
			body.write((parts.length > 1 ? parts[1] : "").getBytes("UTF-8"));
		}
		return read(connection);
	}

	private static InputStream read(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		// Any status of 400 or more is a failure.
		if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
			// Disconnected before throwing, because the caller never receives a stream it could
			// close.
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + connection.getURL());
		}
		return connection.getInputStream();
	}
}
