/*
 * Emptiness checks for strings. Whitespace such as " " has length 1, so it counts as not null.
 */
package com.calbevex.controlcentre.utils;

public class StringUtils {
	/**
	 * True for null and for the empty string.
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
