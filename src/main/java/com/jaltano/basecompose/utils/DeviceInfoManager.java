/*
 * Process-wide singleton that reports device details. init stores the application context, which
 * getDeviceUUID and getAndroidID need, so init must run before either of them.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备信息，init 之后可用
 */
public class DeviceInfoManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static DeviceInfoManager _instance;

    public static DeviceInfoManager getInstance() {
        if (_instance == null) {
            synchronized (DeviceInfoManager.class) {
                if (_instance == null) {
                    _instance = new DeviceInfoManager();
                }
            }
        }
        return _instance;
    }

    private Context mContext;

    public void init(Context context) {
        // Only the application context is kept, so an activity passed in is not held after it
        // ends.
        mContext = context.getApplicationContext();
    }

    public String getOS() {
        return "android";
    }

    /**
     * Android 10 起普通应用读不到 IMEI，这里不申请那个权限，总是空字符串
     */
    public String getIMEI() {
        return "";
    }

    /**
     * 第一次生成后存在本地，以后不变
     */
    public String getDeviceUUID() {
        // The id lives in the app's private preferences, so clearing the app data makes the next
        // call create a new id.
        SharedPreferences sp = mContext.getSharedPreferences("bn_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, and the new id is returned at once.
            sp.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getAndroidID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
