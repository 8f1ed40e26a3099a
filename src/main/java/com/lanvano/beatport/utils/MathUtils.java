/*
 * Numeric helpers for decimal rounding and for range tests with inclusive or exclusive bounds.
 */
package com.lanvano.beatport.utils;

public class MathUtils {

    /**
     * Scales by 10^places, rounds half up to a long, then scales back. For example, round(1.25, 1)
     * computes 12.5, rounds it to 13 and returns 1.3.
     */
    public static double round(double value, int places) {

        double dPlaces = Math.pow(10, places);

        return (double) Math.round(value * dPlaces) / dPlaces;
    }

    public static boolean inRangeInclusive(double number, double lower, double upper) {
        return (number >= lower && number <= upper);
    }

    public static boolean inRangeExclusive(double number, double lower, double upper) {
        return (number > lower && number < upper);
    }
}
