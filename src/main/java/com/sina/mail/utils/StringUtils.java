package com.sina.mail.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 字符串、集合判断及提示信息相关工具方法
 * 
 */
public final class StringUtils {
	/**
	 * One address; lists of addresses are split on commas and semicolons first.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+%-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isEmptyMap(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * True for null, "" and text of whitespace only.
	 */
	public static boolean isBlank(CharSequence cs) {
		return cs == null || cs.toString().trim().length() == 0;
	}

	/**
	 * True when the text holds at least one address and every address in it is valid, e.g.
	 * "a@x.com,b@y.com," is valid, "a@x.com,b" is not.
	 */
	public static boolean isEmail(String addresses) {
		if (isBlank(addresses)) {
			return false;
		}
		boolean found = false;
		for (String address : addresses.split("[,;]")) {
			address = address.trim();
			if (address.length() == 0) {
				continue;
			}
			if (!EMAIL_PATTERN.matcher(address).matches()) {
				return false;
			}
			found = true;
		}
		return found;
	}

	/**
	 * Encodes a text to pass it on as one value, e.g. a list of addresses; normalizeAddresses
	 * decodes it.
	 */
	public static String encode(String text) {
		return Uri.encode(text);
	}

	/**
	 * Decodes addresses passed on with encode and joins them with commas, without empty entries
	 * and repeats: "a@x.com, b%40y.com%2Ca@x.com" gives "a@x.com,b@y.com".
	 */
	public static String normalizeAddresses(String addresses) {
		if (isEmpty(addresses)) {
			return "";
		}
		Set<String> result = new LinkedHashSet<String>();
		for (String address : Uri.decode(addresses).split("[,;]")) {
			address = address.trim();
			if (address.length() > 0) {
				result.add(address);
			}
		}
		StringBuilder builder = new StringBuilder();
		for (String address : result) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(address);
		}
		return builder.toString();
	}

	/**
	 * At most two decimals, without trailing zeros: 2.0 gives "2", 1.256 gives "1.26".
	 */
	public static String formatFloat(float value) {
		return new DecimalFormat("0.##").format(value);
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastMessage(Context context, String message) {
		showToast(context, message);
	}

	/**
	 * Like showToast, but stays longer, for messages the user has to read.
	 */
	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
