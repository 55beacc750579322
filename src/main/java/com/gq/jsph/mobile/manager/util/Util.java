/*
 * Small helpers for the app's version code, HTTP timeouts on an AsyncHttpClient, date formatting,
 * comparing and converting dates, and checking text made of letters and digits.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.params.HttpConnectionParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具方法
 */
public class Util {

	private static final String DATE_YMD = "yyyy-MM-dd";

	/**
	 * The app's versionCode, or 0 when the package cannot be read.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A timeout of 0 or less takes Constants.HTTP_CONNECT_TIMEOUT.
	 */
	public static void setHttpConnectionTimeout(AsyncHttpClient client, int timeout) {
		// The value goes into the client's shared HttpParams, so it applies to every later request
		// made with that client.
		HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
				timeout > 0 ? timeout : Constants.HTTP_CONNECT_TIMEOUT);
	}

	/**
	 * A timeout of 0 or less takes Constants.HTTP_REQUEST_TIMEOUT.
	 */
	public static void setHttpRequestTimeout(AsyncHttpClient client, int timeout) {
		HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(),
				timeout > 0 ? timeout : Constants.HTTP_REQUEST_TIMEOUT);
	}

	public static String getDateYMD(Date date) {
		// A new formatter is built on every call, so threads never share one SimpleDateFormat.
		return new SimpleDateFormat(DATE_YMD).format(date);
	}

	/**
	 * False when start is after end, or when either is not a yyyy-MM-dd date.
	 */
	public static boolean juadgeTime(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_YMD);
		try {
			// Equal dates return true. For "2020-01-02" then "2020-01-01", start is after end, so
			// the result is false.
			return !format.parse(start).after(format.parse(end));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * True when the text holds both a letter and a digit, and nothing else.
	 */
	public static boolean isNumAndChar(String text) {
		// The first pattern allows letters and digits only, and the other two each require at
		// least one of them. "abc1" passes. "abc" and "" fail, and so does "ab-1", because of the
		// dash.
		return text != null && text.matches("[A-Za-z0-9]*") && text.matches(".*[A-Za-z].*")
				&& text.matches(".*[0-9].*");
	}

	/**
	 * Turns a "yyyy/MM/dd ..." date into "yyyy年MM月dd日"; null when it does not parse.
	 */
	public static String changDateType(String date) {
		if (date == null) {
			return null;
		}
		try {
			// parse reads from the start of the text and ignores whatever follows a valid date.
			// "2015/03/08 10:00" therefore becomes "2015年03月08日".
			return new SimpleDateFormat("yyyy年MM月dd日").format(new SimpleDateFormat("yyyy/MM/dd").parse(date));
		} catch (ParseException e) {
			return null;
		}
	}
}
