/*
 * Wraps android.util.Log behind one process-wide debug switch, and adds a double-click guard and a
 * browser launcher. Every public logging entry point funnels into the private log method, which
 * drops all output unless setDebug(true) has been called, substitutes defaults for a null tag or
 * message, and picks the Log method by priority. isFastClick keeps one static timestamp shared by
 * all callers. gotoBrowser fires a VIEW intent and swallows any failure.
 */
package com.galtetec.lrloginsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class BaseUtil {
    /**
     * False by default, so nothing is written until setDebug(true) is called; being static, the
     * switch covers every caller at once.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Only configLog sets this; within this class it is read solely by the check at the top of
     * log.
     */
    private static boolean inited = false;

    private static final String DEFAULT_TAG = "BaseUtil";
    private static final String DEFAULT_MSG = "The message is null!";

    public static void configLog() {
        inited = true;
    }

    /**
     * 用于打印Debug信息
     *
     * @param type   Log 优先级（Log.VERBOSE ~ Log.ASSERT）
     * @param tag    Log 方法的 tag
     * @param msg    Log 方法的 msg
     * @param tr     是否打印异常信息
     * @param record 异常信息
     */
    private static void log(int type, String tag, String msg, boolean tr, Throwable record) {
        // Runs before the DEBUG check, so the first logging call marks the class configured even
        // while output is switched off.
        if (!inited) {
            configLog();
        }
        // Log 开关
        if (!DEBUG) {
            return;
        }
        // A null tag or message is replaced with the default constants rather than being passed to
        // Log.
        if (tag == null)
            tag = DEFAULT_TAG;
        if (msg == null)
            msg = DEFAULT_MSG;
        // A priority value matching none of these cases is silently dropped; ASSERT is written at
        // error level through Log.e.
        switch (type) {
            case Log.VERBOSE:
                if (tr) {
                    // When a trace is requested without a throwable, a fresh Throwable is created
                    // here, so the printed stack shows the path through log and the public wrapper
                    // up to the caller.
                    Log.v(tag, msg, record == null ? new Throwable() : record);
                } else {
                    Log.v(tag, msg);
                }
                break;
            case Log.DEBUG:
                if (tr) {
                    Log.d(tag, msg, record == null ? new Throwable() : record);
                } else {
                    Log.d(tag, msg);
                }
                break;
            case Log.INFO:
                if (tr) {
                    Log.i(tag, msg, record == null ? new Throwable() : record);
                } else {
                    Log.i(tag, msg);
                }
                break;
            case Log.WARN:
                if (tr) {
                    Log.w(tag, msg, record == null ? new Throwable() : record);
                } else {
                    Log.w(tag, msg);
                }
                break;
            case Log.ERROR:
            case Log.ASSERT:
                if (tr) {
                    Log.e(tag, msg, record == null ? new Throwable() : record);
                } else {
                    Log.e(tag, msg);
                }
                break;
        }

    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, false, null);
    }


    /**
     * With trace true this logs the current call stack, because no throwable is supplied and log
     * creates one.
     */
    public static void i(String tag, String msg, boolean trace) {
        log(Log.INFO, tag, msg, trace, null);
    }

    public static void i(String tag, String msg, Throwable record) {
        // The trace flag comes from the record itself, so a null record gives a plain message with
        // no stack.
        log(Log.INFO, tag, msg, record != null, record);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, false, null);
    }


    public static void w(String tag, String msg, boolean trace) {
        log(Log.WARN, tag, msg, trace, null);
    }

    public static void w(String tag, String msg, Throwable record) {
        log(Log.WARN, tag, msg, record != null, record);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, false, null);
    }


    public static void e(String tag, String msg, boolean trace) {
        log(Log.ERROR, tag, msg, trace, null);
    }

    public static void e(String tag, String msg, Throwable record) {
        log(Log.ERROR, tag, msg, record != null, record);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, false, null);
    }

    public static void d(String tag, String msg, boolean trace) {
        log(Log.DEBUG, tag, msg, trace, null);
    }

    public static void d(String tag, String msg, Throwable record) {
        log(Log.DEBUG, tag, msg, record != null, record);
    }

    /**
     * 打印调试日志
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void logDebugMsg(String tag, String msg) {
        // Plain alias for d, so it is suppressed whenever DEBUG is false.
        BaseUtil.d(tag, msg);
    }

    /**
     * 打印调试日志
     *
     * @param tag  标签
     * @param msg  消息
     * @param record 异常记录
     */
    public static void logDebugMsg(String tag, String msg, Exception record) {
        BaseUtil.d(tag, msg, record);
    }

    /**
     * 以高优先级打印错误日志
     *
     * @param tag 标签
     * @param msg 消息
     */
    public static void logErrorMsg(String tag, String msg) {
        // The error level only changes the Log priority; the message is still dropped unless debug
        // output is enabled.
        BaseUtil.e(tag, msg);
    }

    /**
     * 以高优先级打印错误日志
     *
     * @param tag  标签
     * @param msg  消息
     * @param record 异常记录
     */
    public static void logErrorMsg(String tag, String msg, Exception record) {
        BaseUtil.e(tag, msg, record);
    }

    /**
     * Window in milliseconds within which a second click counts as a repeat.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;
    /**
     * Shared across every caller and starts at 0, so the first call always returns false.
     */
    private static long lastClickTime;

    /**
     * 判断短时间内是否有相同的点击事件
     * 防止同时点击两次
     *
     * @return true 是 false 否
     */

    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Example: last accepted click at 5000, call at 5600 gives 600 < 1000, so true and the
        // timestamp is unchanged; a call at 6000 gives false and moves the timestamp to 6000.
        // Rejected clicks never extend the window.
        if ((curClickTime - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return false;
        }
        return true;
    }

    /**
     * 跳转浏览器
     *
     * @param url 要打开的网页地址
     */
    public static void gotoBrowser(Activity activity, String url) {
        try {
            // Any exception, such as no app able to handle the URI, is caught and only printed, so
            // the caller gets no signal of failure.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
