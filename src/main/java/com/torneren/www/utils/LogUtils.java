/*
 * Passes error and debug messages to android.util.Log only after setDebugEnable(true). The flag
 * starts false, so nothing is logged by default.
 */
package com.torneren.www.utils;

import android.util.Log;

/**
 * 日志工具,关闭后不输出
 */
public class LogUtils {

    private static boolean isDebug = false;

    public static void setDebugEnable(boolean enable) {
        isDebug = enable;
    }

    public static void LogE(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void LogD(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
