/*
 * Formats dates in a fixed UTC+8 zone with the Chinese locale. It keeps one SimpleDateFormat per
 * pattern on each thread, because SimpleDateFormat instances are not thread-safe. Each thread's
 * map sits behind a SoftReference, so the collector may clear it, and format then rebuilds it when
 * next called.
 */
package com.sina.mail.utils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 日期格式化，线程安全
 * 
 */
public final class DateFormatter {
	private static final TimeZone chinaTimeZone = TimeZone.getTimeZone("GMT+8");
	// 力求一种Epoch:2000年 1月 1日
	private static final Date epochDate;

	static {
		Calendar tmp = Calendar.getInstance();
		tmp.setTimeZone(chinaTimeZone);
		// Calendar.set with these fields keeps the current millisecond value, so the next step
		// zeroes it to reach exactly midnight.
		tmp.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
		tmp.set(Calendar.MILLISECOND, 0);
		epochDate = tmp.getTime();
	}

	// 每个线程内缓存一个SoftReference<Map<String, SimpleDateFormat>>
	private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatterCache = new SoftMapThreadLocal();

	public static String format(final Date date, final String pattern) {
		if (date == null) {
			throw new IllegalArgumentException("date is null");
		}
		if (pattern == null) {
			throw new IllegalArgumentException("pattern is null");
		}

		// The outer get never returns null because of SoftMapThreadLocal's initial value. The
		// inner get returns null once the collector has cleared the map.
		Map<String, SimpleDateFormat> cacheMap = formatterCache.get().get(); // 获取本线程内的Map
		if (cacheMap == null) {
			cacheMap = new HashMap<String, SimpleDateFormat>();
			SoftReference<Map<String, SimpleDateFormat>> soft = new SoftReference<Map<String, SimpleDateFormat>>(cacheMap);
			formatterCache.set(soft);
		}
		SimpleDateFormat formatter = cacheMap.get(pattern);
		if (formatter == null) {
			// Each new formatter is fixed to GMT+8, so the output ignores the device's default
			// time zone.
			formatter = new SimpleDateFormat(pattern, Locale.CHINA);
			formatter.setTimeZone(chinaTimeZone);
			cacheMap.put(pattern, formatter);
		}
		return formatter.format(date);
	}
}
