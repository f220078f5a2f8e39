/*
 * Holds one shared Gson instance, created once and returned by getGson.
 */
package com.talnemex.travel.client.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}
}
