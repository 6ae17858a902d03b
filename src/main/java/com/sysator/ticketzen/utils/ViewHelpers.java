/*
 * Formats dates, times and money amounts as display strings.
 */
package com.sysator.ticketzen.utils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ViewHelpers {

    public static String formattedDate(DateTime date){
        // Always prints in UTC with US locale, regardless of the DateTime's own zone.
        return DateTimeFormat.forPattern("MM/dd/yyyy").withLocale(Locale.US).withZone(DateTimeZone.UTC).print(date);
    }

    public static String formattedTime(DateTime issuedAt) {
        // Gives 12-hour time with a US AM/PM marker, such as "3:05 PM".
        return DateTimeFormat.forPattern("h:mm aa").withLocale(Locale.US).withZone(DateTimeZone.UTC).print(issuedAt);
    }

    public static String formatMoney(Double amount){
        // Rounds to two decimals with the default locale, so 3.5 becomes "$3.50".
        return "$" + String.format("%.2f", amount);
    }

}
