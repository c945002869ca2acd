/*
 * Integer division drops the milliseconds, so the value is whole seconds.
 */
package com.jaltano.basecompose.utils;

public class TimeUtil {

    /**
     * 当前的 unix 时间（秒）
     */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
