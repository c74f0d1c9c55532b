/*
 * Formats dates with the SimpleDateFormat patterns kept as constants. dateToStr turns a
 * "yyyy-MM-dd HH:mm:ss" timestamp into a relative phrase, convertTimeFromMillis formats epoch
 * milliseconds, and getToday formats the current moment.
 */
package com.norlafen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static final String MD_HM = "MM月dd日 HH:mm";
	public static final String YMD_HM = "yyyy-MM-dd HH:mm";
	public static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
	public static final String YMD_C = "yyyy年MM月dd日";
	public static final String HM1 = "HH:mm";
	public static final String HMS1 = "HH:mm:ss";
	public static final String HM = "hh:mm";
	public static final String HMS = "hh:mm:ss";
	public static final String YMD = "yyyy-MM-dd";
	public static final String MD = "MM-dd";
	public static final String YM = "yyyy-MM";

	/**
	 * 86,400,000 fits in an int.
	 */
	public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

	/**
	 * 時間格式轉換 日期的表達形式
	 * 9秒前...... 1分钟前...... 1小时前...... 超過一天顯示 MM月dd日 HH:mm
	 */
	public static String dateToStr(String str) {
		String retStr = str;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long oldtime = dateFormat.parse(str).getTime();
			long t = System.currentTimeMillis();
			// Math.abs makes a time in the future read the same as one equally far in the past;
			// dividing by 1000 truncates to whole seconds.
			int time = (int) (Math.abs(t - oldtime) / 1000);

			// Integer division truncates each unit. For example, 90 s gives 90 / 60 = 1, "1分钟前",
			// and 5000 s gives 5000 / 3600 = 1, "1小时前".
			if (time <= 59) {// 1分鐘以內
				retStr = time + "秒前";
			} else if (time > 59 && time <= 3599) {// 1小時以內
				retStr = (time / 60) + "分钟前";
			} else if (time > 3599 && time <= 86399) {// 1天以內
				retStr = (time / 3600) + "小时前";
			} else {
				// At 86400 s or more the phrase gives way to a month-day date without the year.
				retStr = convertTimeFromMillis(oldtime, MD_HM);
			}
		} catch (ParseException e) {
			// 解析失敗時返回原字符串
		}
		return retStr;
	}

	/**
	 * 毫秒轉成具體的日期字符串
	 *
	 */
	public static String convertTimeFromMillis(long millis, String dateTimeFormat) {
		// An invalid pattern makes SimpleDateFormat throw; it is caught and "" is returned.
		String result = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
			result = simpleDateFormat.format(new Date(millis));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取当日日期
	 *
	 */
	public static String getToday(String dateTimeFormat) {
		String today = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
			// Locale.CHINA affects only the Calendar; the formatter uses the default locale and
			// time zone.
			today = dateFormat.format(Calendar.getInstance(Locale.CHINA).getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return today;
	}

}
