/*
 * Both public methods run toPinyin, which converts one character at a time with pinyin4j in
 * lowercase without tones. Where a character has several readings, only the first is kept.
 */
package com.valmefen.moodo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, without tones; other characters stay as they are.
 */
public class PinyinUtil {

	/**
	 * "中国" gives "zhongguo".
	 */
	public static String toHanyuPinyinString(String text) {
		return toPinyin(text, false);
	}

	/**
	 * The initials: "中国" gives "zg".
	 */
	public static String toHanyuPinyinHeadString(String text) {
		return toPinyin(text, true);
	}

	private static String toPinyin(String text, boolean head) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for a character it has no reading for, so such characters
				// are appended unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// After this exception, pinyin stays null and the character is copied as it is.
				e.printStackTrace();
			}
			if (pinyin == null || pinyin.length == 0) {
				builder.append(c);
			} else {
				// For initials only the first letter of the first reading is kept: "zhong" gives
				// "z".
				builder.append(head ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return builder.toString();
	}
}
