/*
 * Logs messages under one fixed tag at info, debug or error level, only while DEBUG is true; with
 * it false each call does nothing.
 */
package com.talnemex.travel.client.util;

import android.util.Log;

public class MLog {
	private static boolean DEBUG = true; // debug
	private static String TAG = "leco-travel";

	public static void i(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
