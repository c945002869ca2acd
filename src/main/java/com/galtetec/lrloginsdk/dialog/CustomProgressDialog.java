/*
 * Builds all of its content in the constructor: a TextView with 24dp of padding converted to
 * pixels (48 px on each side at density 2.0) becomes the whole view, and setMessage replaces its
 * text; the window feature is requested before setContentView.
 */
package com.galtetec.lrloginsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

/**
 * 只显示一行提示文字的进度对话框
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mMessageView;

    public CustomProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMessageView = new TextView(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        mMessageView.setPadding(padding, padding, padding, padding);
        setContentView(mMessageView);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
