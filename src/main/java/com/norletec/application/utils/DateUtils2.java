package com.norletec.application.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date texts of the New-IB screens. Dates from the server are ISO ("2024-03-15" or
 * "2024-03-15T10:30:00.000Z"); only their day part is read. Saved dates use dd-MM-yyyy.
 */
public class DateUtils2 {

    static final String SAVED_PATTERN = "dd-MM-yyyy";

    static Date isoDay(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Today as dd-MM-yyyy, the form getDaysBetween reads. */
    public static String getCurrentDate() {
        return format(SAVED_PATTERN, new Date());
    }

    /** Whole days from the first dd-MM-yyyy date to the second; 0 when either cannot be read. */
    public static int getDaysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SAVED_PATTERN, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return (int) TimeUnit.MILLISECONDS.toDays(format.parse(to).getTime() - format.parse(from).getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "2024-03-15" gives "15". */
    public static String getDay(String date) {
        return format("dd", isoDay(date));
    }

    /** "2024-03-15" gives "Mar 2024". */
    public static String getMonthYear(String date) {
        return format("MMM yyyy", isoDay(date));
    }

    /** With getDateSuffix: "2024-03-15" gives "15 Mar". */
    public static String getDatePrefix(String date) {
        return getDay(date);
    }

    public static String getDateSuffix(String date) {
        return format(" MMM", isoDay(date));
    }
}
