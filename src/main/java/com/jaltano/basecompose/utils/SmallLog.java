/*
 * Thin wrappers over android.util.Log: show logs at debug level, showText at info level. A null
 * message is printed as "null".
 */
package com.jaltano.basecompose.utils;

import android.util.Log;

public class SmallLog {

    public static void show(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void showText(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
