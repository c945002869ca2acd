/*
 * Static helpers that wire up the shared input rows of a dialog's sub-layout. Each helper resolves
 * a row or view by resource name, then sets the hint, input type, visibility or listener on the
 * et_content or button inside it, and returns the field so the caller can read it later. setCode
 * also stores its code button in a static field that getCodeBtn hands out, so the most recent call
 * wins across all dialogs.
 */
package com.galtetec.lrloginsdk.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galtetec.lrsmallsdk.res.UIManager;

/**
 * 对话框子布局里常用控件的查找与设置，控件都按名字在给定的内容视图里查找
 */
public class CommonViewUtil {

    /**
     * Only setCode writes this field; it is null before the first call and afterwards refers to
     * the code button of the dialog that called setCode last.
     */
    private static Button mCodeBtn;

    /**
     * 手机号输入框（带按钮的一行），btnVisibility 控制按钮是否显示
     */
    public static EditText setPhoneWithBtn(Activity activity, View contentView, int btnVisibility, View.OnClickListener listener) {
        // et_content and code_btn are looked up inside the row, because other rows reuse those
        // ids.
        View item = contentView.findViewById(UIManager.getID(activity, "item_phone_with_btn"));
        EditText editText = item.findViewById(UIManager.getID(activity, "et_content"));
        editText.setHint("请输入您的手机号码");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        View btn = item.findViewById(UIManager.getID(activity, "code_btn"));
        // btnVisibility only hides the button, and the listener is set either way.
        btn.setVisibility(btnVisibility);
        btn.setOnClickListener(listener);
        return editText;
    }

    /**
     * 验证码输入框和获取验证码按钮
     */
    public static EditText setCode(Activity activity, View contentView, View.OnClickListener listener) {
        View item = contentView.findViewById(UIManager.getID(activity, "item_code"));
        EditText editText = item.findViewById(UIManager.getID(activity, "et_content"));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The generic findViewById casts to Button on assignment, so the row's code_btn must be a
        // Button or a ClassCastException is thrown.
        mCodeBtn = item.findViewById(UIManager.getID(activity, "code_btn"));
        mCodeBtn.setOnClickListener(listener);
        return editText;
    }

    /**
     * 最近一次 setCode 设置的获取验证码按钮
     */
    public static Button getCodeBtn() {
        return mCodeBtn;
    }

    /**
     * Unlike the other helpers, this one takes the row name from the caller, so it works for any
     * row that has an et_content child.
     */
    public static EditText setCommonEdit(Activity activity, View contentView, String hint, String itemName) {
        View item = contentView.findViewById(UIManager.getID(activity, itemName));
        EditText editText = item.findViewById(UIManager.getID(activity, "et_content"));
        editText.setHint(hint);
        return editText;
    }

    public static View setViewVisibility(Activity activity, View contentView, String viewName, int visibility) {
        View view = contentView.findViewById(UIManager.getID(activity, viewName));
        view.setVisibility(visibility);
        return view;
    }

    /**
     * 显示隐私协议勾选框，勾选状态变化时交给 callable
     */
    public static void setAgreement(Activity activity, View contentView, boolean isAgreement, final Callable<Boolean> callable) {
        setViewVisibility(activity, contentView, "agreement_layout", View.VISIBLE);
        CheckBox checkBox = contentView.findViewById(UIManager.getID(activity, "agreement_cb"));
        // setChecked runs before the listener is attached, so the initial state is not reported to
        // callable; only later changes reach it.
        checkBox.setChecked(isAgreement);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callable.call(isChecked);
            }
        });
    }
}
