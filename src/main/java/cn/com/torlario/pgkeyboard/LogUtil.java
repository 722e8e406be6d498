/*
 * Sends error, debug and info messages to android.util.Log under one fixed tag, and only while the
 * isShowLog flag is true.
 */
package cn.com.torlario.pgkeyboard;

import android.util.Log;

public class LogUtil {
    private static boolean isShowLog = true;
    private static String tag = "pg-keyboard";

    public static void e(String str) {
        if (isShowLog) {
            Log.e(tag, str);
        }
    }

    public static void d(String str) {
        if (isShowLog) {
            Log.d(tag, str);
        }
    }

    public static void i(String str) {
        if (isShowLog) {
            Log.i(tag, str);
        }
    }
}
