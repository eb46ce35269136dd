/*
 * Formats and parses the "yyyy-MM-dd HH:mm:ss" date-time text in the device's default locale.
 * Timestamps become that text, relative wording such as minutes ago, any given pattern, or a
 * Chinese date with weekday, and text in that pattern parses back to milliseconds. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between calls or threads.
 */
package com.sina.mail.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期操作工具集
 *
 */
public class DateUtils {
	/**
	 * 获取当前时间
	 */
	public static String getCurrentTime() {
		String pattern = null;
		if (StringUtils.isEmpty(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * 更相对地显示时间<br>
	 * 一分钟内显示"1分钟前"，一小时内显示"N分钟前"，一天内显示"时:分"，一年内显示"月-日"，否则显示"年-月-日"。<br />
	 * 无法解析时原样返回输入。
	 *
	 * @param input 输入的时间字符串，格式一般为：yyyy-MM-dd HH:mm:ss
	 * @return 格式化后的字符串
	 */
	private static String formatRelativeTime(String input) {
		Date inputDate;
		String output = input;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			inputDate = sf.parse(input);
		} catch (IllegalArgumentException e) {
			inputDate = null;
			// A malformed-argument error returns null, while the parse and null failures below log
			// and return the input unchanged.
			output = null;
		} catch (ParseException e) {
			inputDate = null;
			Logger.error(DateUtils.class, e.getMessage());
		} catch (NullPointerException e) {
			inputDate = null;
			Logger.error(DateUtils.class, e.getMessage());
		}

		if (inputDate != null) {
			Date nowDate = new Date();
			long inputMillis = inputDate.getTime();
			long nowMillis = nowDate.getTime();
			long millisBetween = nowMillis - inputMillis;
			long secondsBetween = millisBetween / 1000;
			// Compares whole seconds elapsed; anything up to 60 seconds, and any time later than
			// now, which gives a negative difference, shows "1分钟前".
			if (secondsBetween <= 60) {
				output = "1分钟前";
			} else if (secondsBetween < 3600) {
				// Whole minutes round down: 125 seconds gives 2, so "2分钟前".
				long minute = secondsBetween / 60;
				if (0 == minute) {
					minute = 1;
				}
				output = minute + "分钟前";
			} else if (secondsBetween < 86400) {
				// Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are "HH:mm".
				output = input.substring(11, 16);
			} else if (secondsBetween < 172800) {
				// 前一天
				output = input.substring(5, 10);
			} else if (secondsBetween < 172800 + 86400) {
				output = input.substring(5, 10);
			} else if (secondsBetween < 31536000) {
				// As in the two branches above, any gap under 365 days (31536000 seconds) shows
				// characters 5 to 9, "MM-dd".
				output = input.substring(5, 10);
			} else {
				// Dropping the last 8 characters removes "HH:mm:ss", leaving the date part.
				output = input.substring(0, input.length() - 8);
			}
		}
		return output;
	}

	/**
	 * 将特定时间戳格式化为字符串
	 *
	 * @param millis 时间戳，毫秒
	 * @return 时间格式化后的字符串
	 */
	public static String formatTimestamp(long millis) {
		// The text built here uses the same pattern and locale that formatRelativeTime parses
		// with, so it reaches the relative-time branches.
		return formatRelativeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis)));
	}

	/**
	 * 按指定格式格式化日期字符串
	 *
	 * @param pattern 输出的日期字符串格式
	 * @param millis  时间戳
	 */
	public static String formatDate(String pattern, long millis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		return dateFormat.format(new Date(millis));
	}

	/**
	 * 用特定的格式解析字符串为日期毫秒时间戳
	 *
	 * @param source 输入的日期字符串
	 * @return 如果解析成功则返回对应的时间戳，失败则为-1
	 */
	public static long parseDateTime(String source) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Stays -1 when the text does not match the pattern.
		long date = -1;
		try {
			date = dateFormat.parse(source).getTime();
		} catch (ParseException e) {
			Logger.error(DateUtils.class, e.getMessage());
		}
		return date;
	}

	/**
	 * 日期格式化输出，中文形式，精确到分钟 格式类似：yyyy年M月d日 HH:mm(星期X)
	 *
	 * @param millis 日期
	 * @return 格式化后字符串
	 */
	public static String formatWithWeekday(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(millis));
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence month + 1 in the output.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Pads single digits, so hour 7 becomes "07" and minute 5 becomes "05".
		String sHour = hour > 9 ? String.valueOf(hour) : ("0" + hour);
		int minute = calendar.get(Calendar.MINUTE);
		String sMinute = minute > 9 ? String.valueOf(minute) : ("0" + minute);
		return String.format(Locale.getDefault(), "%d年%d月%d日 %s:%s(%s)", year, month + 1, day, sHour, sMinute, getWeekday(calendar.get(
				Calendar.DAY_OF_WEEK)));
	}

	/**
	 * 获取某天的星期名称
	 */
	private static String getWeekday(int weekday) {
		String result = null;
		switch (weekday) {
			case Calendar.SUNDAY:
				result = "星期日";
				break;
			case Calendar.MONDAY:
				result = "星期一";
				break;
			case Calendar.TUESDAY:
				result = "星期二";
				break;
			case Calendar.WEDNESDAY:
				result = "星期三";
				break;
			case Calendar.THURSDAY:
				result = "星期四";
				break;
			case Calendar.FRIDAY:
				result = "星期五";
				break;
			case Calendar.SATURDAY:
				result = "星期六";
				break;
		}
		// A value outside Calendar.SUNDAY through Calendar.SATURDAY leaves the result null.
		return result;
	}
}
