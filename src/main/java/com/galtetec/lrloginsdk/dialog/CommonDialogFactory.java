/*
 * Builds shared scaled dialogs for phone-plus-SMS-code entry and for a remaining-play-time notice,
 * returning user input to callers as string maps. The factory is a lazily created singleton whose
 * code field, phone field, agreement flag and countdown timer are reused by whichever dialog most
 * recently built its sub view. createPhoneAndCodeDialog wires buttons and defers field lookup to
 * initCodeView, which runs when the dialog creates its sub view and may start a code-button
 * countdown immediately. The countdown acts on the button returned by CommonViewUtil.getCodeBtn
 * and runs 120 seconds unless a positive length is passed in. createTimeLeftTipDialog shows a
 * red-highlighted minute count and clears the whole dialog stack on confirm.
 */
package com.galtetec.lrloginsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtetec.lrbasecompose.utils.HashUtils;
import com.galtetec.lrloginsdk.utils.BaseUtil;
import com.galtetec.lrloginsdk.utils.PreCheck;
import com.galtetec.lrloginsdk.utils.ToastUtils;
import com.galtetec.lrsmallsdk.LrSdkInfo;
import com.galtetec.lrsmallsdk.login.UserInfo;
import com.galtetec.lrsmallsdk.res.UIManager;
import com.galtetec.lrsmallsdk.small.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 公用的 dialog
 */
public class CommonDialogFactory {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private volatile static CommonDialogFactory _instance;

    /**
     * The unlocked check avoids synchronizing after creation; the locked re-check ensures one
     * instance when threads race.
     */
    public static CommonDialogFactory getInstance() {
        if (_instance == null) {
            synchronized (CommonDialogFactory.class) {
                if (_instance == null)
                    _instance = new CommonDialogFactory();
            }
        }
        return _instance;
    }

    /**
     * Only assigned when the phone argument is the empty string, and read then by the code and
     * submit handlers.
     */
    private EditText mPhoneNumEdit;

    private EditText mCodeEdit;
    private CountDownTimer mTimer;

    /**
     * Default lockout of 120 seconds, used when no positive countdown is given.
     */
    private static final long countDownTime = 120 * 1000;

    /**
     * Returns an unstarted one-second ticker that shows remaining whole seconds on the button and,
     * when done, restores its label, yellow style and enabled state.
     */
    private CountDownTimer getCountDownTimer(final Activity activity,
                                             final Button btn,
                                             long countDown) {
        return new CountDownTimer(countDown, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are truncated, so 119,700 ms left shows "119s".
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
     * Picks one of three phone layouts from the phone argument, wires the code button, may start
     * the countdown, and sets up the agreement checkbox when asked.
     */
    private void initCodeView(final Activity activity,
                              View mContentView,
                              final int actType,
                              final String title,
                              final String hintText,
                              final String phone,
                              boolean showAgreement,
                              long countDown,
                              final Callable<Map<String, String>> callback) {
        // The empty string means the user types the phone, null hides the whole phone-and-code
        // area, and any other value is shown as a fixed number; "" and null are deliberately
        // treated differently.
        if ("".equals(phone)) {
            String showHintText = "请输入您的手机号码";
            if (!TextUtils.isEmpty(hintText))
                showHintText = hintText;
            mPhoneNumEdit = CommonViewUtil.setCommonEdit(activity, mContentView, showHintText, "item_phone_num");
            // When the hint asks for an account to bind, the field accepts plain text instead of a
            // phone number.
            if ("请输入您想绑定的账号".equals(showHintText)) {
                mPhoneNumEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else if (phone == null) {
            //什么都不显示
            CommonViewUtil.setViewVisibility(activity, mContentView, "phone_and_code_ry", View.GONE);
        } else {
            // A preset phone is shown unmasked in a label and the input row is hidden.
            CommonViewUtil.setViewVisibility(activity, mContentView, "bind_phone_num_text", View.VISIBLE);

            TextView bind_phone_num = (TextView) CommonViewUtil.setViewVisibility(activity, mContentView,
                    "bind_phone_num", View.VISIBLE);
            bind_phone_num.setText(phone);
            CommonViewUtil.setViewVisibility(activity, mContentView, "item_phone_num", View.GONE);
        }
        // Each code request map carries type "code" and the agreement state, plus the phone number
        // unless phone is null.
        mCodeEdit = CommonViewUtil.setCode(activity, mContentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                Map<String, String> map = new HashMap<>();
                map.put("type", "code");
                // The agreement flag is sent as "1" or "0" even when no agreement box is shown, in
                // which case it stays "0" unless an earlier dialog left it true.
                if (mIsAgreement)
                    map.put("isSelected", "1");
                else
                    map.put("isSelected", "0");
                // With the phone area hidden there is nothing to validate, so the request is sent
                // with only type and isSelected.
                if (phone == null) {
                    callback.call(map);
                    return;
                }
                String tempPhone = phone;
                // A blank preset phone falls back to the typed value from mPhoneNumEdit.
                if (PreCheck.isAnyBlank(tempPhone)) {
                    tempPhone = mPhoneNumEdit.getText().toString().trim();
                    // For the account-binding title only non-emptiness is required; any other
                    // title requires a valid phone number.
                    if ("绑定用户通行证账号".equals(title)) {
                        if (TextUtils.isEmpty(tempPhone)) {
                            ToastUtils.show(activity, "请输入需要绑定的账号");
                            return;
                        }
                    } else {
                        boolean checkPhoneNum = PreCheck.isPhoneNum(tempPhone);
                        if (!checkPhoneNum) {
                            ToastUtils.show(activity, "请输入正确的手机号码");
                            return;
                        }
                    }
                }
                map.put("phoneNum", tempPhone);
                callback.call(map);
            }
        });
        // Unless the user must type the phone, the lockout starts as soon as the view is built; a
        // countDown of zero or less picks the 120 second default.
        if (!"".equals(phone)) {
            if (countDown > 0)
                setCodeBtnCountDown(activity, countDown);
            else
                setCodeBtnCountDown(activity);
        }
        if (showAgreement) {

            // Reset to unchecked each time the view is built, then kept in step with the checkbox
            // through the callback.
            mIsAgreement = false;
            CommonViewUtil.setAgreement(activity, mContentView, mIsAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean param) {
                    mIsAgreement = param;
                }
            });
        }
    }

    /**
     * 隐私协议标志
     */
    private Boolean mIsAgreement = false;

    /**
     * Configures title, back, help and submit; field lookups wait until the dialog builds its sub
     * view through initCodeView.
     */
    public CommonScaleDialog createPhoneAndCodeDialog(final Activity activity, final String title,
            final String hintText, final String phone, final boolean showAgreement, final long countDown, final Callable<Map<String, String>> callback) {
        CommonScaleDialog scaleDialog = new CommonScaleDialog(activity);
        scaleDialog.setSubContentView("phone_and_code", true);
        scaleDialog.setLtTitle(title);
        scaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mContentView, int actType) {
                initCodeView(activity, mContentView, actType, title, hintText, phone, showAgreement, countDown, callback);
            }
        });
        // The timer is cancelled before the dialog is popped so the countdown stops rewriting a
        // button that is leaving the screen.
        scaleDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                DialogStack.getInstance().pop(activity);
            }
        });

        // Opens the help page signed with the MD5 of app id plus app secret.
        scaleDialog.setTopTipVisible("遇到问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                BaseUtil.gotoBrowser(activity,
                        String.format(Constant.URL_HELP_HTTP_BASE + "?appid=%s&sign=%s",
                                LrSdkInfo.getAppId(), HashUtils.md5(LrSdkInfo.getAppId() + LrSdkInfo.getAppSecret())));
            }
        });
        // Checks phone (only when typed), then code, then agreement, stopping at the first
        // failure; the map holds code and, when typed, phoneNum, but no type key.
        scaleDialog.setSubmitText("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseUtil.isFastClick())
                    return;
                Map<String, String> map = new HashMap<>();
                String code = mCodeEdit.getText().toString().trim();
                // Only the typed-phone mode validates and sends a phone here; a preset or null
                // phone adds nothing.
                if ("".equals(phone)) {
                    String phoneNum = mPhoneNumEdit.getText().toString().trim();
                    if ("绑定用户通行证账号".equals(title)) {
                        if (TextUtils.isEmpty(phoneNum)) {
                            ToastUtils.show(activity, "请输入需要绑定的账号");
                            return;
                        }
                    } else {
                        boolean checkPhoneNum = PreCheck.isPhoneNum(phoneNum);
                        if (!checkPhoneNum) {
                            ToastUtils.show(activity, "请输入正确的手机号码");
                            return;
                        }
                    }

                    map.put("phoneNum", phoneNum);
                }
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show(activity, "请输入验证码");
                    return;
                }
                map.put("code", code);
                // Agreement is checked last, so a user with a missing code sees the code message
                // first.
                if (showAgreement && !mIsAgreement) {
                    ToastUtils.show(activity, "请同意勾选：阅读并同意接受《服务条款》与《隐私协议》");
                    return;
                }
                callback.call(map);
            }
        });
        return scaleDialog;
    }

    /**
     * The minute count comes from userInfo.getLimit() and is read once when the dialog is created,
     * not when it is shown.
     */
    public CommonScaleDialog createTimeLeftTipDialog(final Activity activity, UserInfo userInfo) {

        final Long limit = userInfo.getLimit();

        CommonScaleDialog commonScaleDialog = new CommonScaleDialog(activity);
        commonScaleDialog.setSubContentView("common_text_tip", true);
        commonScaleDialog.setLtTitle("未实名认证");
        commonScaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View mContentView, int actType) {
                TextView text_tip1 = mContentView.findViewById(UIManager.getID(activity, "text_tip1"));
                TextView text_tip2 = mContentView.findViewById(UIManager.getID(activity, "text_tip2"));
                // A limit of zero or less hides the first line instead of showing a zero-minute
                // message.
                if (limit > 0) {
                    String tip1 = "您今日的剩余游戏时长还有" + String.valueOf(limit) + "分钟";
                    SpannableStringBuilder text1 = new SpannableStringBuilder(tip1);
                    // Colors from character index 10 to the end of the text, covering the tail
                    // that holds the minute value and unit.
                    text1.setSpan(new ForegroundColorSpan(
                                    activity.getResources().getColor(UIManager.getColor(activity, "text_red"))), 10, tip1.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_tip1.setText(text1);
                } else {
                    text_tip1.setVisibility(View.GONE);
                }
                String tip2 = "";
                if (!TextUtils.isEmpty(tip2)) {
                    SpannableStringBuilder text2 = new SpannableStringBuilder(tip2);
                    text2.setSpan(new ForegroundColorSpan(
                                    activity.getResources().getColor(UIManager.getColor(activity, "text_red"))), 10, tip2.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_tip2.setText(text2);
                } else {
                    text_tip2.setVisibility(View.GONE);
                }
            }
        });
        commonScaleDialog.setSubmitText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm clears the whole dialog stack rather than popping only this dialog.
                DialogStack.getInstance().clear();
            }
        });

        return commonScaleDialog;
    }

    /**
     * 控制按钮为禁用状态 2分钟有效期
     *
     * @param activity 页面上文
     */
    public void setCodeBtnCountDown(Activity activity) {
        // Uses the 120 second default.
        setCodeBtnCountDown(activity, countDownTime);
    }

    /**
     * 控制按钮为禁用状态
     *
     * @param activity
     * @param countDown
     */
    public void setCodeBtnCountDown(Activity activity, long countDown) {
        // The button comes from CommonViewUtil rather than a field here, so this acts on whatever
        // button getCodeBtn returns at call time.
        Button codeBtn = CommonViewUtil.getCodeBtn();
        codeBtn.setTextColor(activity.getResources().getColor(UIManager.getColor(activity, "common_text_gray")));
        codeBtn.setBackgroundResource(UIManager.getDrawable(activity, "btn_bg_gray_shape"));
        codeBtn.setEnabled(false);
        // mTimer is replaced by the new timer, so stopTimer afterwards cancels this one.
        mTimer = getCountDownTimer(activity, codeBtn, countDown);
        mTimer.start();
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // No-op before any countdown has started; otherwise cancels the current timer without
        // resetting the button's look.
        if (mTimer != null)
            mTimer.cancel();
    }
}
