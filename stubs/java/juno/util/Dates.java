/*
 * Replacement of the juno library's Dates, written for this project from its callers:
 * only the members the sources call.
 */
package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import org.apache.commons.lang3.time.DateUtils;

public final class Dates {

    private Dates() {
    }

    public static String format(String pattern) {
        return format(pattern, new Date());
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateFormat(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String dateTimeFormat(long millis) {
        return dateTimeFormat(new Date(millis));
    }

    public static String dateTimeFormat(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** ISO-8601 first, then the plain date-time and date forms. */
    public static Date toDate(String text) throws ParseException {
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException e) {
            return DateUtils.parseDateStrictly(text, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }
    }
}
