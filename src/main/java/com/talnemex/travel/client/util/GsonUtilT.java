/*
 * Serializes objects to JSON with one shared Gson, returning an empty string when given null.
 */
package com.talnemex.travel.client.util;

import com.google.gson.Gson;

/**
 * @description gson
 */
public class GsonUtilT {
	public final static Gson g = new Gson();
	public static String toJson(Object t) {
		if (t == null) {
			return "";
		}
		return g.toJson(t);
	}
}
