/*
 * Keeps a single shared progress dialog for the whole app. showTip creates and shows one
 * non-cancellable dialog only when none is visible. dismiss hides it and clears the reference.
 * isDestroyed guards both against a missing, finishing or destroyed activity.
 */
package com.galtetec.lrloginsdk.utils;

import android.app.Activity;
import android.os.Build;

import com.galtetec.lrloginsdk.dialog.CustomProgressDialog;

public class ProgressUtil {
    private static CustomProgressDialog pd;

   
    public static void showTip(Activity activity, String message) {
        if (isDestroyed(activity)) return;

        // If a dialog is already showing, the call does nothing and its message is not updated.
        if (pd == null || !pd.isShowing()) {
            pd = new CustomProgressDialog(activity);
            pd.setOwnerActivity(activity);
            pd.setMessage(message);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
    }

    public static void dismiss() {
        if (pd != null) {    
           
            if (pd.isShowing()) {    
                // Uses the owner set in showTip; dismissal is skipped when that activity is gone,
                // but the reference is still cleared.
                if (!isDestroyed(pd.getOwnerActivity())) {
                    pd.dismiss();
                }
            }
          
            pd = null;    
        }
    }

    public static boolean isDestroyed(Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17 on, so older devices rely on the
        // isFinishing check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return false;
    }

}
