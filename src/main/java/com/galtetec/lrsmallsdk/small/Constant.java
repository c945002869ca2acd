/*
 * A compile-time constant String, so the Java compiler inlines its value into every class that
 * uses it.
 */
package com.galtetec.lrsmallsdk.small;

public class Constant {
    /**
     * 帮助页面
     */
    public static final String URL_HELP_HTTP_BASE = "http://localhost:18080/lr/help";
}
