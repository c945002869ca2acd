/*
 * Holds the application context statically; getAppId and getAppSecret read manifest meta-data
 * through it on every call and return an empty string when the key, the bundle or the package is
 * missing. init must run first, because with a null sContext the getters throw
 * NullPointerException, which the catch does not cover.
 */
package com.galtetec.lrsmallsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * LR 应用信息，读自清单的 meta-data：LR_APP_ID、LR_APP_SECRET；context 由 LR 平台交来一次
 */
public class LrSdkInfo {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getAppId() {
        return getMetaData("LR_APP_ID");
    }

    public static String getAppSecret() {
        return getMetaData("LR_APP_SECRET");
    }

    private static String getMetaData(String key) {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf also turns numeric meta-data into text, so the value 42 comes back as
            // "42".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
