/*
 * Formats a byte count as kilobytes, megabytes or gigabytes with two decimals and thousands
 * grouping.
 */
package com.sina.mail.utils;

import java.text.DecimalFormat;

/**
 * 文件大小格式化
 *
 */
public final class FileSizeFormatter {
	public static final String formatFileSize(double size) {
		String result;
		// Thresholds are strict: exactly 1048576 bytes stays in kilobytes as "1,024.00K", and 1536
		// gives "1.50K".
		if (size > 1073741824.0D) {
			result = formatNumber("###,##0.00", size / 1024 / 1024 / 1024) + "G";
		} else if (size > 1048576.0D) {
			result = formatNumber("###,##0.00", size / 1024 / 1024) + "M";
		} else {
			result = formatNumber("###,##0.00", size / 1024) + "K";
		}
		return result;
	}

	private static String formatNumber(String patern, double number) {
		DecimalFormat format = new DecimalFormat(patern);
		String s = null;
		try {
			s = format.format(number);
		} catch (Exception e) {
			s = String.valueOf(number);
		}
		return s;
	}
}
