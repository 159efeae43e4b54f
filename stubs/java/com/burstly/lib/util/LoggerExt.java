/*
 * Stand-in for the ad SDK's com.burstly.lib.util.LoggerExt (outside code, not in this repository):
 * the SDK's log, through android.util.Log. Messages are java.text.MessageFormat patterns ("{0}");
 * a message is written when its priority (Log.INFO, Log.WARN) is at least the level set.
 */
package com.burstly.lib.util;

import android.util.Log;

import java.text.MessageFormat;

public final class LoggerExt {
    private static final LoggerExt INSTANCE = new LoggerExt();

    private static volatile int sLogLevel = Log.INFO;

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public static void setLogLevel(final int level) {
        sLogLevel = level;
    }

    public void logInfo(final String tag, final String message, final Object... args) {
        if (Log.INFO >= sLogLevel) {
            Log.i(tag, MessageFormat.format(message, args));
        }
    }

    public void logWarning(final String tag, final String message, final Object... args) {
        if (Log.WARN >= sLogLevel) {
            Log.w(tag, MessageFormat.format(message, args));
        }
    }
}
