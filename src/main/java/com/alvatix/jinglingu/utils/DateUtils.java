/*
 * Formats epoch milliseconds with a given SimpleDateFormat pattern in the default time zone, using
 * Chinese month and weekday names.
 */
package com.alvatix.jinglingu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milliseconds));
    }
}
