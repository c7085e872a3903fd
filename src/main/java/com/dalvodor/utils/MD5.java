/*
 * Turns text into its MD5 hash in lower-case hex.
 */
package com.dalvodor.utils;

import java.security.MessageDigest;

public class MD5 {

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String MD5ForLowerCase(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte into 0-255, so -1 prints as "ff" and 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 always exist on Java, so this is unchecked instead of a declared
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
