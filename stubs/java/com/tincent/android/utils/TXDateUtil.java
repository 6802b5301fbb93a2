package com.tincent.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the tincent framework's date helper: formatting and parsing with a pattern
 * ("yyyy-MM-dd HH:mm:ss" when none is given).
 */
public class TXDateUtil {

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** As "yyyy-MM-dd HH:mm:ss". */
    public static String date2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurDateStr(String pattern) {
        return date2Str(new Date(), pattern);
    }

    /** The parsed date, or null when the text does not match the pattern. */
    public static Date str2Date(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
