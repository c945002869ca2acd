/*
 * Builds and drives a scaled dialog for real-name ID card binding, where the user gets an SMS
 * code, types name and ID number, and the result is sent as a string map to a caller-supplied
 * callback. The class is a lazily created singleton, so the view fields and the countdown timer
 * belong to whichever dialog last built its sub view. createBindIdCardDialog defers view lookup to
 * initBindIdCardView, which runs from the dialog's sub view creation hook. Every button reports
 * through the same callback with an "action" key of "code", "bindAccount" or "submit". A caller
 * then starts the 60 second code-button lockout through setCodeBtnCountDown and cancels it with
 * stopTimer.
 */
package com.galtetec.lrloginsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtetec.lrbasecompose.utils.HashUtils;
import com.galtetec.lrloginsdk.utils.BaseUtil;
import com.galtetec.lrloginsdk.utils.PreCheck;
import com.galtetec.lrloginsdk.utils.ToastUtils;
import com.galtetec.lrsmallsdk.LrSdkInfo;
import com.galtetec.lrsmallsdk.res.UIManager;
import com.galtetec.lrsmallsdk.small.Constant;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定身份证 dialog
 */
public class BindIdCardDialog {

    /**
     * Declared volatile so the double-checked lock in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private volatile static BindIdCardDialog _instance;

    /**
     * The first null check skips locking once created; the second, inside the lock, stops two
     * threads that both saw null from each creating an instance.
     */
    public static BindIdCardDialog getInstance() {
        if (_instance == null) {
            synchronized (BindIdCardDialog.class) {
                if (_instance == null)
                    _instance = new BindIdCardDialog();
            }
        }
        return _instance;
    }

    public static final String PHONE_SMS_FILE = "phone_sms_file";
    public static final String PHONE_SMS_GUEST_FILE = "phone_sms_guest_file";

    /**
     * View references filled by initBindIdCardView and setCode and read later by the click
     * listeners, so building a second dialog replaces the ones the first dialog's listeners read.
     */
    private EditText mPhoneNumWithBtn;
    private EditText mCodeEdit;
    private EditText mRealNameEdit;
    private EditText mIdCardEdit;
    private Button mCodeBtn;
    private CountDownTimer mTimer;

    /**
     * Lockout length in milliseconds, 60 seconds, used by setCodeBtnCountDown.
     */
    private static final long countDownTime = 60 * 1000;

    /**
     * Returns an unstarted timer that ticks every 1000 ms, writes the remaining seconds on the
     * button, and on finish puts back the "get code" label, the yellow style and the enabled
     * state.
     */
    private CountDownTimer getCountDownTimer(final Activity activity,
                                             final Button btn,
                                             long countDown) {
        return new CountDownTimer(countDown, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows as "59s".
                String text = (int) (millisUntilFinished / 1000) + "s";
                btn.setText(text);
            }

            @Override
            public void onFinish() {
                btn.setText("获取验证码");
                btn.setTextColor(Color.parseColor("#FF9C00"));
                btn.setBackgroundResource(UIManager.getDrawable(activity, "btn_bg_yellow_shape"));
                btn.setEnabled(true);
            }
        };
    }

    /**
     * When no phone is passed, an editable phone field is set up; otherwise the known number is
     * shown masked and the input row is hidden, so mPhoneNumWithBtn stays unset in that case.
     */
    private void initBindIdCardView(final Activity activity, View mContentView, final String phone, boolean showBindAccount, final Callable<Map<String, String>> callback) {
        if (TextUtils.isEmpty(phone)) {
            mPhoneNumWithBtn = CommonViewUtil.setPhoneWithBtn(activity, mContentView, View.GONE, null);
        } else {
            TextView bind_phone_num = (TextView) CommonViewUtil.setViewVisibility(activity, mContentView,
                    "bind_phone_num", View.VISIBLE);
            // Keeps the first three and last four characters, so "13800001234" shows as
            // "138****1234"; a string shorter than seven characters does not match and is shown
            // unchanged.
            bind_phone_num.setText(phone.replaceAll("(.{3}).*(.{4})", "$1****$2"));
            CommonViewUtil.setViewVisibility(activity, mContentView, "item_phone_with_btn", View.GONE);
        }
        // The code button requests an SMS code through the callback without checking name or ID
        // fields.
        mCodeEdit = setCode(activity, mContentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                String tempPhone = phone;
                Map<String, String> map = new HashMap<>();
                // With no preset phone, the typed number must pass PreCheck.isPhoneNum before any
                // request is made.
                if (TextUtils.isEmpty(tempPhone)) {
                    tempPhone = mPhoneNumWithBtn.getText().toString().trim();
                    boolean checkPhoneNum = PreCheck.isPhoneNum(tempPhone);
                    if (!checkPhoneNum) {
                        ToastUtils.show(activity, "请输入正确的手机号码");
                        return;
                    }
                }
                // Current time in epoch milliseconds, sent as a string alongside the phone number.
                map.put("timestamp", String.valueOf(new Date().getTime()));
                map.put("phoneNum", tempPhone);
                map.put("needVerify", "0");
                map.put("action", "code");
                // Only this request is skipped for a null callback; the bind-account and submit
                // handlers call it without that check.
                if (callback != null) {
                    callback.call(map);
                }

            }
        });
        mRealNameEdit = CommonViewUtil.setCommonEdit(activity, mContentView, "请输入真实姓名", "item_reaName");
        mIdCardEdit = CommonViewUtil.setCommonEdit(activity, mContentView, "请输入身份证号码", "item_idCard");
    }

    /**
     * Looks up the "item_code" row, makes its text field number-only, and stores the row's
     * "code_btn" in mCodeBtn so setCodeBtnCountDown can lock that same button later.
     */
    private EditText setCode(Activity activity, View mContentView, View.OnClickListener listener) {
        View itemCode = mContentView.findViewById(UIManager.getID(activity, "item_code"));
        EditText codeEdit = itemCode.findViewById(UIManager.getID(activity, "et_content"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeBtn = itemCode.findViewById(UIManager.getID(activity, "code_btn"));
        mCodeBtn.setOnClickListener(listener);
        return codeEdit;
    }

    /**
     * Only configures the dialog; the field lookups happen once the dialog creates its sub view,
     * so the handlers below depend on that having run.
     */
    public CommonScaleDialog createBindIdCardDialog(final Activity activity,
                                                    String title,
                                                    final String phone,
                                                    boolean showBindAccount, final Callable<Map<String, String>> callback) {
        CommonScaleDialog commonScaleDialog = new CommonScaleDialog(activity);
        commonScaleDialog.setSubContentView("bind_id_card", true);
        commonScaleDialog.setLtTitle(title);
        commonScaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mContentView, int actType) {
                initBindIdCardView(activity, mContentView, phone, showBindAccount, callback);
            }
        });
        // The bind-account link sends a map holding only the action key.
        if (showBindAccount) {
            commonScaleDialog.setBindAccountVisible(View.VISIBLE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "bindAccount");
                    callback.call(map);
                }
            });
        }
        // Opens the help page with the app id and an MD5 of the app id joined with the app secret
        // as the sign parameter.
        commonScaleDialog.setTopTipVisible("遇到问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                BaseUtil.gotoBrowser(activity,
                        String.format(Constant.URL_HELP_HTTP_BASE + "?appid=%s&sign=%s",
                                LrSdkInfo.getAppId(), HashUtils.md5(LrSdkInfo.getAppId() + LrSdkInfo.getAppSecret())));
            }
        });
        // Checks fields in a fixed order (phone when needed, code, real name, ID card) and stops
        // at the first failure with a toast, so the callback gets only a fully filled map.
        commonScaleDialog.setSubmitText("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                Map<String, String> map = new HashMap<>();
                if (PreCheck.isAnyBlankOrNull(phone)) {
                    // A blank phone with no phone field yet means the sub view has not been built,
                    // so the click does nothing.
                    if (mPhoneNumWithBtn == null)
                        return;
                    String phoneNum = mPhoneNumWithBtn.getText().toString().trim();
                    boolean checkPhoneNum = PreCheck.isPhoneNum(phoneNum);
                    if (!checkPhoneNum) {
                        ToastUtils.show(activity, "请输入正确的手机号码");
                        return;
                    }
                    // phoneNum is added only when the user typed it; with a preset phone the map
                    // has no phoneNum.
                    map.put("phoneNum", phoneNum);
                }
                String code = mCodeEdit.getText().toString().trim();
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show(activity, "请输入验证码");
                    return;
                }
                map.put("code", code);
                String realName = mRealNameEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(realName)) {
                    ToastUtils.show(activity, "请输入真实姓名");
                    return;
                }
                map.put("realName", realName);
                String idCard = mIdCardEdit.getText().toString().trim();
                // The ID number format is judged by PreCheck.isIdCard; an empty field fails that
                // check too.
                boolean checkIdCard = PreCheck.isIdCard(idCard);
                if (!checkIdCard) {
                    ToastUtils.show(activity, "请输入正确的身份证号码");
                    return;
                }
                map.put("idCard", idCard);
                map.put("action", "submit");
                callback.call(map);
            }
        });
        return commonScaleDialog;
    }

    /**
     * 控制按钮为禁用状态
     *
     * @param activity
     *            页面上文
     */
    public void setCodeBtnCountDown(Activity activity) {
        // Must run after the sub view is built, since mCodeBtn is only set in setCode; the button
        // is greyed and disabled until the timer's onFinish restores it.
        mCodeBtn.setTextColor(activity.getResources().getColor(UIManager.getColor(activity, "common_text_gray")));
        mCodeBtn.setBackgroundResource(UIManager.getDrawable(activity, "btn_bg_gray_shape"));
        mCodeBtn.setEnabled(false);
        mTimer = getCountDownTimer(activity, mCodeBtn, countDownTime);
        mTimer.start();
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // Does nothing before any countdown has started; otherwise cancels the timer held in
        // mTimer, leaving the button as it was at the last tick.
        if (mTimer != null)
            mTimer.cancel();
    }
}
