/*
 * Converts Chinese text to lowercase pinyin without tones, one char at a time, through pinyin4j.
 * It uses one lazily created shared instance whose output format is set once in the constructor.
 */
package com.sina.mail.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)
 */
public final class PinyinUtils {
	private static PinyinUtils instance;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinUtils() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized PinyinUtils getInstance() {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	/**
	 * 取字符串的拼音, 如"王小明"为"wangxiaoming"; 多音字取第一个读音, 非汉字原样保留
	 */
	public final String getPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		// Null text gives an empty string, not null.
		if (text == null) {
			return pinyin.toString();
		}
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				// pinyin4j returns null for chars that are not Chinese, and those chars are
				// appended unchanged below.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				Logger.error(getClass(), e.getMessage());
			}
			if (readings != null && readings.length > 0) {
				pinyin.append(readings[0]);
			} else {
				pinyin.append(c);
			}
		}
		return pinyin.toString();
	}
}
