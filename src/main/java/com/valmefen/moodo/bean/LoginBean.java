/*
 * Serializable holder for a saved sign-in, with a getter and setter per field and no logic of its
 * own.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

/**
 * The sign-in kept in the preferences (UserInfoUtil): account, password, avatar, third-party id,
 * token and whether to sign in automatically.
 */
public class LoginBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * openId and userToken stay null until set; nothing here ties them to account or password, so
	 * any combination can be stored.
	 */
	private String account, password, portrait, openId, userToken;
	/**
	 * Defaults to false; the getter keeps the field's name as isIsautologin, which is the name
	 * callers must use.
	 */
	private boolean isautologin;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public boolean isIsautologin() {
		return isautologin;
	}

	public void setIsautologin(boolean isautologin) {
		this.isautologin = isautologin;
	}
}
