/*
 * Static helper that parses the fixed date format of HTTP headers.
 */
package com.torsavio.android.sync.glue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Utils {
    private Utils() {
    }

    /** Parses an HTTP date such as "Sun, 06 Nov 1994 08:49:37 GMT". */
    public static Date parseHttpDate(String value) throws ParseException {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps English day and month names parseable under any device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // The GMT zone is the fallback when the zone text does not set one.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(value);
    }
}
