/*
 * Converts timestamp strings into relative or day-count text by parsing them with SimpleDateFormat
 * into epoch seconds and dividing by fixed lengths in seconds. Unparseable input becomes 0
 * seconds, so it counts as very old instead of failing.
 */
package com.dalvodor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	/**
	 * Lengths in seconds; a year is taken as 365 days and a month as 30.
	 */
	private static final long YEARTIME = 60 * 60 * 24 * 365;
	private static final long MONTHTIME = 60 * 60 * 24 * 30;
	private static final long DAYTIME = 60 * 60 * 24;
	private static final long HOURTIME = 60 * 60;
	private static final long MINTIME = 60;
	
	public static String timeSpace(String time) {
		String ms = "刚刚";
		// Anything after the first '.', such as fractional seconds, is dropped before parsing.
		String[] times = time.split("\\.");
		long sys_time = System.currentTimeMillis() / 1000;
		long tip_time = getTime(times[0]);
		long space_time = sys_time - tip_time;

		String[] date_str = time.split(" ");
		// Checks run from the largest unit down and divide with truncation: 7200 s elapsed is over
		// an hour, giving 7200 / 3600 = 2 and "2小时前"; 60 s or less keeps the default text.
		if (space_time > YEARTIME) {
			ms = date_str[0];
		} else if (space_time > MONTHTIME) {
			ms = space_time / MONTHTIME + "月前";
		} else if (space_time > DAYTIME) {
			ms = space_time / DAYTIME + "天前";
		} else if (space_time > HOURTIME) {
			ms = space_time / HOURTIME + "小时前";
		} else if (space_time > MINTIME) {
			ms = space_time / MINTIME + "分钟前";
		}

		return ms;
	}
	
	public static int getDateDistance(String beginDate, String endDate){
		long begin = getDate(beginDate);
		long end = getDate(endDate);
		
		// Whole days, truncated toward zero: dates 36 hours apart give 1.
		return (int) ((end - begin) / DAYTIME);
	}
	
	private static long getTime(String time) {
		long re_time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d = sdf.parse(time);
			re_time = d.getTime();
		} catch (Exception e) {
		}
		return re_time / 1000;
	}
	
	public static String getPetAge(String birthday){   
        long sys_time = System.currentTimeMillis() / 1000;
        long tip_time = getDate(birthday);

        long space_time = sys_time - tip_time;

        String age = (space_time / DAYTIME) + "";
        age += "天";
        return age;
    }

	private static long getDate(String date) {
		long re_date = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = sdf.parse(date);
			re_date = d.getTime();
		} catch (Exception e) {
		}
		return re_date / 1000;
	}
	
	public static String deleteMs(String date){
		String[] datetime = date.split("\\.");
		return datetime[0];
	}
	
	public static String getOnlyDate(String date){
		String[] datetime = date.split("\\.");
		String[] dateStrings = datetime[0].split(" ");
		return dateStrings[0];
	}
}
