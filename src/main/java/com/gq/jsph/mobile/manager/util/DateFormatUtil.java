package com.gq.jsph.mobile.manager.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 格式化日期工具类
 * 
 * 
 */
public class DateFormatUtil {

    /**
     * One shared formatter per pattern string. Entries stay for the life of the process.
     */
    private static final Map<String, SimpleDateFormat> sFormatterMap = new HashMap<String, SimpleDateFormat>(4);
    
    /**
     * format date in specified format.
     * 
     * @param format format
     * @param date to format
     * @return formated string.
     */
    public static final String formatDate(final String format, final Date date) {
        final SimpleDateFormat formatter = formatterForFormat(format);
        // SimpleDateFormat keeps mutable state, so each use locks on the shared instance itself.
        synchronized (formatter) {
            return formatter.format(date);
        }
    }
    /**
     * parse date from string.
     * 
     * @param format format
     * @param date = "2008-01-17 01:15:42.453";
     * @return parsed date, or the current date if parsing fails.
     */
    public static final Date parseDate(final String format, final String date) {
    	 final SimpleDateFormat formatter = formatterForFormat(format);
         synchronized (formatter) {
			try {
				return formatter.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			    Log.e("DateFormatUtil", String.format("parse date failed, format=%s, date=%s", format, date));
			}
         }
         // A parse failure is only logged and yields the current time, so callers cannot tell bad
         // input from "now".
         return new Date();
    }

    private static final SimpleDateFormat formatterForFormat(final String format) {
    	SimpleDateFormat formatter = sFormatterMap.get(format);
        if (formatter == null) {
            synchronized (sFormatterMap) {
            	// Checked again under the lock so that concurrent first callers end up with one
            	// instance per pattern.
            	formatter = sFormatterMap.get(format);
            	if (formatter == null) {
            		sFormatterMap.put(format, formatter = new SimpleDateFormat(format));
            	}
            }
        }

        return formatter;
    }
}
