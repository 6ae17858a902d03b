/*
 * Builds lists of consecutive integers as strings, such as a run of years for a picker.
 */
package com.sysator.ticketzen.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Ranger {

    /**
     * Both bounds are included, so begin 3 and end 5 gives "3", "4", "5", and equal bounds give
     * one element.
     */
    public static List<String> createRange (int begin, int end){
        ArrayList<String> array = new ArrayList<String>();
        if (end < begin)
            throw new ArithmeticException ("End number must be higher than the starting number");

        for (int i = begin; i <= end; i++)

            array.add(String.valueOf(i));

        return array;
    }

    public static List<String> createYearRange() {
        // Runs from the current year to twenty years later inclusive, so 21 entries.
        return createRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR)+20);
    }
}
