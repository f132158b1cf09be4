/*
 * Serializable holder for registration values: account, password and its confirmation,
 * verification code and key, open id, platform name, area code and a datas string. It has only
 * plain getters and setters, and no field is checked or filled by the class itself.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * All nine fields start null and stay null until their setter is called.
	 */
	private String account,password,verifyCode,passwordCk,verifyCodeKey,openId,datas,platName,areaCode;

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerifyCode() {
        return this.verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPasswordCk() {
        return this.passwordCk;
    }

    public void setPasswordCk(String passwordCk) {
        this.passwordCk = passwordCk;
    }

	public String getVerifyCodeKey() {
		return verifyCodeKey;
	}

	public void setVerifyCodeKey(String verifyCodeKey) {
		this.verifyCodeKey = verifyCodeKey;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	public String getPlatName() {
		return platName;
	}

	public void setPlatName(String platName) {
		this.platName = platName;
	}
	
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	
}
