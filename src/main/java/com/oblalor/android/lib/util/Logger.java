/*
 * Thin wrappers over android.util.Log. error turns a null message into the text "null" through
 * String.valueOf.
 */
package com.oblalor.android.lib.util;

import android.util.Log;

public final class Logger {
    // 调试日志开关
    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
