/*
 * Static methods named like the platform logger's i, e, d, v and w let callers log through this
 * class, but every argument is ignored, so messages built at call sites are thrown away.
 */
package com.lanvano.beatport.logging;

/**
 * Logging wrapper; in this build every call is a no-op.
 */
public class Log {
    static final boolean LOGGABLE = false;

    public static void i(String tag, String message) {}

    public static void e(String tag, String message) {}

    public static void d(String tag, String message) {}

    public static void v(String tag, String message) {}

    public static void w(String tag, String message) {}

    public static void println(int priority, String tag, String msg) {}

    public static void logLongString(int priority, String tag, String msg) {}
}
