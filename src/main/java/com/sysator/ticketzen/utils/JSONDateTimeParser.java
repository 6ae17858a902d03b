/*
 * Parses date strings from JSON into Joda DateTime values. The pattern is chosen from the string's
 * shape.
 */
package com.sysator.ticketzen.utils;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JSONDateTimeParser {

    static final String pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
    static final String patternDateOnly = "yyyy-MM-dd";
    static final String patternWithMilliseconds = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static DateTime fromJSON(String date) throws ParseException {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(applicablePattern(date));
        // Joda reports a mismatch with IllegalArgumentException.
        return dtf.parseDateTime(date);
    }

    /**
     * A 10-character string is taken as a date only. A string containing a dot is taken as a
     * timestamp with milliseconds. Anything else is read as a timestamp with seconds and a zone
     * offset.
     */
    private static String applicablePattern(String date) {
        if (date.length() == 10) {
            return patternDateOnly;
        } else if (date.contains(".")) {
            return patternWithMilliseconds;
        }

        return pattern;
    }

}
