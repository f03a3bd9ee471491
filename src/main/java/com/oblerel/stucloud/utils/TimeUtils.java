/*
 * Converts between epoch milliseconds and date text through SimpleDateFormat, in the default
 * locale and time zone, using yyyy-MM-dd HH:mm:ss when no pattern is given.
 */
package com.oblerel.stucloud.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowTimeString(String pattern) {
        return millis2String(System.currentTimeMillis(), pattern);
    }

    /**
     * Milliseconds of the time written in pattern, or -1 when it can't be read.
     */
    public static long string2Millis(String time, String pattern) {
        try {
            // A new formatter is made on each call, so no formatter is shared between threads;
            // parse ignores any text left after a matching prefix.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
