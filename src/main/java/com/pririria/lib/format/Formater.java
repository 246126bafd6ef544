/*
 * Static helpers that turn strings into epoch milliseconds and back with SimpleDateFormat, and
 * format a count of seconds as a clock string. Each call builds its own formatter in the default
 * time zone, so no formatter is shared between calls.
 */
package com.pririria.lib.format;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Formater {	
	
	public static long getDate(String date, String time) {
		
		// Dashes become slashes so either separator matches the single parse pattern below.
		if(date != null && date.indexOf("-") != -1) {
			date = date.replace("-", "/");
		}
		
		// When time is null, only the date is left, which does not match the pattern. The
		// ParseException is then logged and the method returns 0.
		if(time != null) {
			date = date + " " + time;
		}
		
		SimpleDateFormat nowDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long timeInMillis = 0;
		try {
			Date objDate = nowDate.parse(date);
			timeInMillis = objDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeInMillis;
	} 
	
	/**
	 * A null div gives slashes; any other string, including "", is placed between the year, month
	 * and day fields.
	 */
	public static String getDate(long time, String div) {
		
		String strFormat = "yyyy/MM/dd";
		
		if(div != null) {
			strFormat = "yyyy" + div + "MM" + div + "dd";
		}
		
		SimpleDateFormat nowDate = new SimpleDateFormat(strFormat);
		return nowDate.format(new Date(time));
	}
	
	public static String getDate(String div) {
		return getDate(System.currentTimeMillis(), div);
	}
	
	public static String getTime(boolean isSec){
		return getTime(System.currentTimeMillis(), isSec);
	}
	
	public static String getTime(long time, boolean isSec){
		
		SimpleDateFormat nowDate;
		
		if(isSec) {
			nowDate = new SimpleDateFormat("HH:mm:ss");
		}else{
			nowDate = new SimpleDateFormat("HH:mm");
		}
		return nowDate.format(new Date(time));
	}
	
	/**
	 * Takes seconds, not milliseconds. For example, 3725 gives 3725/3600 = 1, 3725%3600/60 = 2 and
	 * 3725%60 = 5, so "01:02:05". Hours do not wrap: 90000 gives "25:00:00". Negative input gives
	 * a placeholder instead.
	 */
	public static String getTime(long time) {
		
    	if(time < 0) {
    		return "--:--:--";
    	}
    	
	    long HH = time/3600;			
		long MM = time%3600/60;			
		long	SS = time%60;	
		
		return String.format("%02d:%02d:%02d", HH, MM, SS);
	}
}
