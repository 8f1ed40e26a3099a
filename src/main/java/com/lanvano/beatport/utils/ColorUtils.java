package com.lanvano.beatport.utils;

import android.graphics.Color;

/**
 * Utility class for colors
 */
public class ColorUtils {

    /**
     * Returns the int value for the given color in hex format (#ffeeaa/ff#eeaa/etc)
     *
     * @param colorString The hex color String
     * @return int The int color value used by android
     * @throws com.lanvano.beatport.utils.ColorUtils.ColorException
     */
    public static int getColorFromColorString(String colorString) throws ColorException {
        try {
            // parseColor accepts #RRGGBB or #AARRGGBB and also some color names.
            return Color.parseColor(colorString);
        } catch (Exception exception) {
            // Wraps every failure, including a null string, in a checked ColorException.
            throw new ColorException("There was an issue getting a color", exception);
        }
    }

    /**
     * Returns the int value for the given color in hex format (#ffeeaa/ff#eeaa/etc) or returns the default value
     * if there is an error parsing the colorString
     *
     * @param colorString The hex color String to parse
     * @param defaultColor The color to return if there is any issue parsing the colorString
     * @return int The int color value used by android
     */
    public static int getColorFromColorString(String colorString, int defaultColor) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception exception) {
            return defaultColor;
        }
    }

    /**
     * Generic exception to rename the actual exceptions to something meaningful
     */
    public static class ColorException extends Exception {

        public ColorException(String msg, Throwable throwable) {
            super(msg, throwable);
        }

    }

}
