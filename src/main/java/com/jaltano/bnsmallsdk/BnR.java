/*
 * Keeps resource names as plain strings so that string resources can be looked up by name at
 * runtime. Each constant's value equals its field name.
 */
package com.jaltano.bnsmallsdk;

/**
 * 资源的名字，按名字在 res 里查找
 */
public final class BnR {

    public static final class string {
        public static final String bn_tips_cannot_get_uid = "bn_tips_cannot_get_uid";
        public static final String bn_tips_cannot_get_appid = "bn_tips_cannot_get_appid";
        public static final String bn_tips_cannot_get_channel = "bn_tips_cannot_get_channel";
        public static final String bn_tips_data_null = "bn_tips_data_null";
    }
}
