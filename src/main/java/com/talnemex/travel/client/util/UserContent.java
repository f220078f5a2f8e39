/*
 * Eager process-wide singleton holding the logged-in user's id, avatar, phone, password and token.
 * It is created when the class loads and never replaced, so every caller shares one instance. Only
 * setters exist, and the test reads userToken by reflection.
 */
package com.talnemex.travel.client.util;

/**
 * 当前登录用户的信息
 */
public class UserContent {
	private static final UserContent userContent = new UserContent();

	private int userId;
	private String userHeadIcon;
	private String userPhone;
	private String userPassword;
	private String userToken;

	public static UserContent getUserContent() {
		return userContent;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserHeadIcon(String userHeadIcon) {
		this.userHeadIcon = userHeadIcon;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
