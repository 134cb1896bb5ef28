package com.velrotor.reader.utilities;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringHelper {

	public static String getCustomerPrefix() {
		return Application.getAppContext().getString(R.string.customer_prefix);
	}

	/**
	 * @return The number with two digits at least, e.g. "07"
	 */
	public static String addLeadingZero(int number) {
		// Locale.US keeps ASCII digits: 7 gives "07", and 123 stays "123".
		return String.format(Locale.US, "%02d", number);
	}

	/**
	 * @return The MD5 sum of the string's UTF-8 bytes in hex, or null on failure
	 */
	public static String md5(String input) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"))) {
				// & 0xff widens each byte to 0..255 as two hex digits, e.g. byte -1 gives "ff"; 16
				// bytes give 32 digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			return null;
		}
	}
}
