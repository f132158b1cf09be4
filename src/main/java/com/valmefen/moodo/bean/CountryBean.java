/*
 * Holds one country row as a Serializable value, with a getter and setter per field and no logic,
 * so each String stays null until its setter runs.
 */
package com.valmefen.moodo.bean;

import java.io.Serializable;

/**
 * A country of tb_country with its calling code, and the pinyin that the picker sorts, groups
 * and searches by.
 */
public class CountryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The three pinyin fields are filled by whoever builds the bean; nothing here derives
	 * headPinyin or headChar from pinyin or keeps them consistent with it.
	 */
	private String countryNameZh, countryCode, pinyin, headPinyin, headChar;

	public String getCountryNameZh() {
		return countryNameZh;
	}

	public void setCountryNameZh(String countryNameZh) {
		this.countryNameZh = countryNameZh;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getHeadPinyin() {
		return headPinyin;
	}

	public void setHeadPinyin(String headPinyin) {
		this.headPinyin = headPinyin;
	}

	public String getHeadChar() {
		return headChar;
	}

	public void setHeadChar(String headChar) {
		this.headChar = headChar;
	}
}
