package com.velrotor.reader.utilities;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StreamHandling {

	/**
	 * @return The stream's content as a UTF-8 string; the stream is closed after
	 */
	public static String getContent(InputStream inputStream) throws IOException {
		try {
			return IOUtils.toString(inputStream, "UTF-8");
		} finally {
			// Closed here even when reading fails; callers do not close it themselves.
			inputStream.close();
		}
	}
}
