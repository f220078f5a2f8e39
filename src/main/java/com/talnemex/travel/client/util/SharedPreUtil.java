/*
 * Stores and reads small values in three private SharedPreferences files: login credentials, a
 * push client id and a download id. Each method opens its file by name on every call, so state is
 * shared only through those files. Setters use commit, which writes synchronously before
 * returning. The password passes through the LecoUtils DES helpers on the way in and out.
 */
package com.talnemex.travel.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
	/**
	 * File and key names; the leading spaces are part of each name, so changing them would point
	 * at a different, empty file or entry.
	 */
	private static final String SH_LOGIN = " sh login preference";
	private static final String SH_GETUI = " sh gettui ";
	private static final String SH_DOWNLOAD = " sh download preference";
	private static final String SH_LOGIN_NAME = "sh login name";
	private static final String SH_LOGIN_PWD = "sh login password";
	private static final String SH_GETUI_CLIENT_ID = " sh gettui client id";
	private static final String SH_DOWNLOAD_ID = " sh downlaod preference id";

	/**
	 * save user name and password to local file
	 * 
	 * @param userName
	 * @param password
	 */
	public static void setUserNameAndPassword(Context context, String userName, String password) {
		SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Nothing is written when the user name is empty; an empty password stores an empty
		// string, which getLoginPwd reads back as null.
		if (!StringUtil.isEmpty(userName)) {
			e.putString(SH_LOGIN_NAME, userName);
			if (!StringUtil.isEmpty(password)) {
				e.putString(SH_LOGIN_PWD, LecoUtils.encryptToDES(password, "CHANGEME"));
			} else {
				e.putString(SH_LOGIN_PWD, "");
			}
			e.commit();
		}
	}

	/**
	 * get user name from local file
	 * 
	 * @return
	 */
	public static String getLoginUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
		return sp.getString(SH_LOGIN_NAME, null);
	}

	/**
	 * get password from local file
	 * 
	 * @return
	 */
	public static String getLoginPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SH_LOGIN, Context.MODE_PRIVATE);
		String pwd = sp.getString(SH_LOGIN_PWD, null);
		// Both a missing entry and a stored empty string return null without calling decryptByDES.
		if (!StringUtil.isEmpty(pwd)) {
			return LecoUtils.decryptByDES(pwd, "CHANGEME");
		} else {
			return null;
		}
	}

	/**
	 * set get tui client id
	 * 
	 * @param context
	 * @param clientId
	 */
	public static void setGetTuiClientId(Context context, String clientId) {
		SharedPreferences sp = context.getSharedPreferences(SH_GETUI, Context.MODE_PRIVATE);
		sp.edit().putString(SH_GETUI_CLIENT_ID, clientId).commit();
	}

	/**
	 * get get tui client id
	 * 
	 * @return
	 */
	public static String getGeTuiClientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SH_GETUI, Context.MODE_PRIVATE);
		return sp.getString(SH_GETUI_CLIENT_ID, null);
	}

	public static void setDownloadId(Context context, long id) {
		SharedPreferences sp = context.getSharedPreferences(SH_DOWNLOAD, Context.MODE_PRIVATE);
		sp.edit().putLong(SH_DOWNLOAD_ID, id).commit();
	}

	public static long getDownloadId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SH_DOWNLOAD, Context.MODE_PRIVATE);
		// Returns -1 when no download id has been saved.
		long id = sp.getLong(SH_DOWNLOAD_ID, -1);
		sp.edit().clear();
		return id;
	}
}
