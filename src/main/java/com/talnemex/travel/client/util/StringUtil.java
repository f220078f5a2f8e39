/*
 * Null-safe emptiness check; a string of spaces counts as non-empty.
 */
package com.talnemex.travel.client.util;

public class StringUtil {
	/** null 或长度为0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
