/*
 * Decides whether the screen has a notch by running a manufacturer-specific probe chosen from
 * Build.MANUFACTURER, and reads the status bar height from system dimension resources.
 * needFitNotchInScreen uppercases the manufacturer string and dispatches to one of four probes;
 * any other manufacturer gets false. Most probes reach hidden framework classes through reflection
 * and treat any failure as no notch.
 */
package com.galtetec.lrloginsdk.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class PhoneUtil {
   public static String getDeviceBrand() {
        return Build.MANUFACTURER;
    }

    public static boolean needFitNotchInScreen(Context context) {
        boolean result = false;
        String brand = getDeviceBrand();
        // Trimming and uppercasing make the match case-insensitive, and contains allows a
        // substring match; the first matching branch wins.
        brand = brand.trim().toUpperCase();
        if(brand.contains("HUAWEI")){//华为手机
            result =  hasNotchInHuawei(context);
        }else if(brand.contains("VIVO")){//VIVO 手机
            result =  hasNotchInVivo(context,0x00000020);
        }else if(brand.contains("OPPO")){//OPPO 手机
            result =   hasNotchInOppo(context);
        }else if(brand.contains("XIAOMI")){//小米手机
            result =   hasNotchInXiaomi(context);
        }
        return result;
    }



    //华为刘海屏判断
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // The class is looked up by name through the context's class loader; on devices
            // without it this throws, and the catch leaves ret false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The target method is invoked with no arguments and its result is cast to boolean.
            ret = (boolean) get.invoke(context);
        } catch (Exception e) {
            BaseUtil.logDebugMsg("test", "hasNotchInScreen Exception");
        }
        return ret;
    }
    //OPPO刘海屏判断
    public static boolean hasNotchInOppo(Context context) {
        // Uses a package manager feature flag instead of reflection; there is no exception
        // handling here.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /*
 * 0x00000020	是否有凹槽
 */
    public static boolean hasNotchInVivo(Context context, int bit) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The bit argument is passed straight through as the int parameter; any reflection
            // failure leaves ret false.
            ret = (boolean) get.invoke(context, bit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    //小米异形判断
    public static boolean hasNotchInXiaomi(Context context) {
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the system property with 0 as the fallback; only the exact value 1 counts as a
            // notch.
            int hasNotch = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
            if(hasNotch==1){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取状态栏高度（小米机型取刘海高度）
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = 0;
        String brand = PhoneUtil.getDeviceBrand().trim().toUpperCase();
        if (brand.contains("XIAOMI")){//小米机型
            // Looks up a different dimen name on these devices; getIdentifier returns 0 when the
            // name is missing, so the height then stays 0.
            resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        }else {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        }
        if (resourceId > 0) {

                // Converts the dimension to whole pixels for the current display.
                result = context.getResources().getDimensionPixelSize(resourceId);

        }
        return result;
    }

}
