/*
 * Converts text to the all-escaped form and back, one UTF-16 unit per escape. An escaped string
 * decodes back to the original.
 */
package com.dalvodor.utils;

/**
 * The text encoding of the server protocol: every character travels as \\uXXXX.
 */
public class UnicodeUtil {

	/** "猫a" becomes "\\u732b\\u0061". */
	public static String stringToUnicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Lower-case hex in four digits. A character outside the basic plane is two UTF-16
			// units and so becomes two escapes.
			sb.append(String.format("\\u%04x", (int) str.charAt(i)));
		}
		return sb.toString();
	}

	/** Turns each \\uXXXX back into its character; other text stays as it is. */
	public static String unicodeToString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				try {
					sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: keep the text
				}
			}
			// After a bad or short escape, only the backslash is copied here, and the scan carries
			// on with the next character.
			sb.append(str.charAt(i++));
		}
		return sb.toString();
	}
}
