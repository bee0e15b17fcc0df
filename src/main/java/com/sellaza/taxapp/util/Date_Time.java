/*
 * Formats a "yyyy-MM-dd HH:mm:ss" timestamp relative to now. It shows minutes, hours, day words or
 * a plain date, chosen by how many calendar days have passed.
 */
package com.sellaza.taxapp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class Date_Time {

	/**
	 * 以友好的方式显示时间，如"刚刚"、"5分钟前"、"昨天"；无法解析时原样返回
	 * 
	 * @param sdate
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String friendlytime(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (Exception e) {
			return sdate;
		}

		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		// 相差的天数按日历日计算
		Calendar today = (Calendar) now.clone();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar thatDay = (Calendar) then.clone();
		thatDay.set(Calendar.HOUR_OF_DAY, 0);
		thatDay.set(Calendar.MINUTE, 0);
		thatDay.set(Calendar.SECOND, 0);
		thatDay.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs the 23- or 25-hour days around daylight-saving changes.
		int days = (int) Math.round((today.getTimeInMillis() - thatDay.getTimeInMillis()) / 86400000.0);

		// Covers today and future times; a future time has negative minutes and shows "刚刚".
		if (days <= 0) {
			long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			}
			// Example: 90 minutes ago today gives 90 / 60 = 1, so "1小时前".
			return (minutes / 60) + "小时前";
		} else if (days == 1) {
			// This counts calendar days, not elapsed hours: 23:59 yesterday seen at 00:01 today is
			// "昨天".
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}
}
