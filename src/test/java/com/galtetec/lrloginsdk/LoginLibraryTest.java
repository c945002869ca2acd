/*
 * Robolectric tests for the login library's dialogs and helpers. Each dialog is built with
 * calls::add as its listener, so every submitted action appears as a map from field names to
 * values. Views are found by resource id name, optionally inside an included item layout. press
 * clears the fast-click guard and then runs the main looper, so click handlers finish before
 * assertions. setUp initialises LrSdkInfo with a fresh activity, and tearDown empties the shared
 * DialogStack.
 */
package com.galtetec.lrloginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtetec.lrloginsdk.dialog.BindIdCardDialog;
import com.galtetec.lrloginsdk.dialog.CommonDialogFactory;
import com.galtetec.lrloginsdk.dialog.CommonScaleDialog;
import com.galtetec.lrloginsdk.dialog.DialogStack;
import com.galtetec.lrloginsdk.utils.BaseUtil;
import com.galtetec.lrloginsdk.utils.PhoneUtil;
import com.galtetec.lrloginsdk.utils.PreCheck;
import com.galtetec.lrloginsdk.utils.ProgressUtil;
import com.galtetec.lrsmallsdk.LrSdkInfo;
import com.galtetec.lrsmallsdk.login.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginLibraryTest {

    private Activity activity;
    private final List<Map<String, String>> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LrSdkInfo.init(activity);
    }

    @After
    public void tearDown() {
        // DialogStack is a singleton, so dialogs left from one test would otherwise sit on top for
        // the next.
        DialogStack.getInstance().clear();
    }

    /**
     * When item is given, the lookup is scoped to that included layout, since several items reuse
     * ids such as et_content and code_btn.
     */
    private View find(Dialog dialog, String item, String name) {
        View root = dialog.getWindow().getDecorView();
        if (item != null)
            root = root.findViewById(id(item));
        return root.findViewById(id(name));
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void type(Dialog dialog, String item, String text) {
        ((TextView) find(dialog, item, "et_content")).setText(text);
    }

    private void press(Dialog dialog, String item, String name) {
        // lastClickTime is reset before every click so the fast-click guard in BaseUtil never
        // swallows a second press made within the same test.
        ReflectionHelpers.setStaticField(BaseUtil.class, "lastClickTime", 0L);
        find(dialog, item, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CommonScaleDialog bindDialog(String phone) {
        CommonScaleDialog dialog = BindIdCardDialog.getInstance()
                .createBindIdCardDialog(activity, "实名认证", phone, true, calls::add);
        dialog.show();
        return dialog;
    }

    @Test
    public void bindIdCardMasksPhoneAndSubmitsCheckedFields() {
        CommonScaleDialog dialog = bindDialog("13812345678");
        // A given phone is shown masked, keeping the first three and last four digits: 13812345678
        // becomes 138****5678. The editable phone row is hidden.
        assertEquals("138****5678", ((TextView) find(dialog, null, "bind_phone_num")).getText().toString());
        assertEquals(View.GONE, find(dialog, null, "item_phone_with_btn").getVisibility());

        type(dialog, "item_code", "1234");
        type(dialog, "item_reaName", "张三");
        type(dialog, "item_idCard", "110105194912310021");
        // The first ID value is rejected with a toast and no listener call. Replacing its last
        // digit with x makes the next submit succeed.
        press(dialog, null, "submit_btn");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        type(dialog, "item_idCard", "11010519491231002x");
        press(dialog, null, "submit_btn");
        assertEquals("submit", calls.get(0).get("action"));
        assertEquals("张三", calls.get(0).get("realName"));
        // When the phone came from the argument, the submitted map has no phoneNum key.
        assertFalse(calls.get(0).containsKey("phoneNum"));

        press(dialog, null, "top_tip");
        // The top tip opens a browser intent for the help page, carrying the appid and a sign
        // parameter.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith("http://localhost:18080/lr/help?appid=lr10001&sign="));
    }

    @Test
    public void bindIdCardCodeNeedsValidTypedPhoneAndChecksInOrder() {
        CommonScaleDialog dialog = bindDialog("");
        // With no phone argument the editable phone row is used, and a 7-digit number is refused
        // before any code request.
        type(dialog, "item_phone_with_btn", "1381234");
        press(dialog, "item_code", "code_btn");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        type(dialog, "item_phone_with_btn", "13812345678");
        press(dialog, "item_code", "code_btn");
        assertEquals("code", calls.get(0).get("action"));
        // An 11-digit number sends a code action with needVerify 0 and the typed number as
        // phoneNum.
        assertEquals("0", calls.get(0).get("needVerify"));
        assertEquals("13812345678", calls.get(0).get("phoneNum"));

        // Submit checks the fields in order, code first and then real name. Each failure only
        // shows a toast, so calls stays at one entry.
        press(dialog, null, "submit_btn");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(dialog, "item_code", "1234");
        press(dialog, null, "submit_btn");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(1, calls.size());

        // bind_account is not gated by the field checks and sends bindAccount directly.
        press(dialog, null, "bind_account");
        assertEquals("bindAccount", calls.get(1).get("action"));
    }

    @Test
    public void codeButtonCountsDownThenRestores() {
        CommonScaleDialog dialog = bindDialog("13812345678");
        Button btn = (Button) find(dialog, "item_code", "code_btn");
        // The countdown disables the button and grays its text. After 30 s it is still disabled,
        // and by 61 s it is enabled with its original label, so the countdown lasts more than 30 s
        // and at most 61 s.
        BindIdCardDialog.getInstance().setCodeBtnCountDown(activity);
        assertFalse(btn.isEnabled());
        assertEquals(activity.getResources().getColor(activity.getResources()
                .getIdentifier("common_text_gray", "color", activity.getPackageName())), btn.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(btn.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(btn.isEnabled());
        assertEquals("获取验证码", btn.getText().toString());
    }

    @Test
    public void phoneAndCodeFieldsFollowThePhoneArgument() {
        CommonScaleDialog account = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(activity,
                "绑定用户通行证账号", "请输入您想绑定的账号", "", false, 0, calls::add);
        account.show();
        // An empty phone argument leaves a plain text input, so an account name can be typed, and
        // the code button starts enabled.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) find(account, "item_phone_num", "et_content")).getInputType());
        assertTrue(((Button) find(account, "item_code", "code_btn")).isEnabled());
        type(account, "item_phone_num", "player01");
        press(account, "item_code", "code_btn");
        assertEquals("player01", calls.get(0).get("phoneNum"));

        // A null phone hides the phone row. With 5000 passed, the code button starts disabled and
        // is enabled within 6 s of looper time.
        CommonScaleDialog hidden = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(activity,
                "验证", null, null, false, 5000, calls::add);
        hidden.show();
        // Showing a second dialog hides the first. Back pops the second, so the first is shown
        // again and becomes DialogStack's top.
        assertFalse(account.isShowing());
        assertEquals(View.GONE, find(hidden, null, "phone_and_code_ry").getVisibility());
        Button btn = (Button) find(hidden, "item_code", "code_btn");
        assertFalse(btn.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(btn.isEnabled());

        press(hidden, null, "back_btn");
        assertFalse(hidden.isShowing());
        assertTrue(account.isShowing());
        assertSame(account, DialogStack.getInstance().top());
    }

    @Test
    public void agreementMustBeTickedBeforeSubmit() {
        CommonScaleDialog dialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(activity,
                "绑定手机", null, "13912345678", true, 0, calls::add);
        dialog.show();
        assertEquals("13912345678", ((TextView) find(dialog, null, "bind_phone_num")).getText().toString());
        Button btn = (Button) find(dialog, "item_code", "code_btn");
        // With the true flag and a given phone, the code button is still disabled after 119 s,
        // even though 0 was passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(btn.isEnabled());
        type(dialog, "item_code", "8888");
        press(dialog, null, "submit_btn");
        // Submit is blocked with an agreement toast until agreement_cb is ticked; the typed code
        // is then sent under code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请同意勾选"));
        assertTrue(calls.isEmpty());
        find(dialog, null, "agreement_cb").performClick();
        press(dialog, null, "submit_btn");
        assertEquals("8888", calls.get(0).get("code"));
    }

    @Test
    public void timeLeftTipShowsTimeLeftInRedAndClearsStack() {
        UserInfo userInfo = new UserInfo();
        userInfo.setLimit(45L);
        CommonScaleDialog dialog = CommonDialogFactory.getInstance().createTimeLeftTipDialog(activity, userInfo);
        dialog.show();
        TextView tip = (TextView) find(dialog, null, "text_tip1");
        // A limit of 45 produces the 45-minute text, with a red span beginning at character index
        // 10.
        assertEquals("您今日的剩余游戏时长还有45分钟", tip.getText().toString());
        ForegroundColorSpan[] spans = ((Spanned) tip.getText()).getSpans(0, tip.length(), ForegroundColorSpan.class);
        assertEquals(0xFFE53935, spans[0].getForegroundColor());
        assertEquals(10, ((Spanned) tip.getText()).getSpanStart(spans[0]));
        // Confirming closes the dialog and leaves DialogStack empty. A limit of 0 hides the tip
        // text entirely.
        press(dialog, null, "submit_btn");
        assertFalse(dialog.isShowing());
        assertNull(DialogStack.getInstance().top());

        userInfo.setLimit(0L);
        dialog = CommonDialogFactory.getInstance().createTimeLeftTipDialog(activity, userInfo);
        dialog.show();
        assertEquals(View.GONE, find(dialog, null, "text_tip1").getVisibility());
    }

    @Test
    public void preCheckRules() {
        // A number starting 138 passes and one starting 128 fails. A 17-character ID is rejected.
        // Whitespace counts as blank, and so does the literal text null.
        assertTrue(PreCheck.isPhoneNum("13812345678"));
        assertFalse(PreCheck.isPhoneNum("12812345678"));
        assertFalse(PreCheck.isIdCard("11010519491231002"));
        assertTrue(PreCheck.isAnyBlank("a", " "));
        assertTrue(PreCheck.isAnyBlankOrNull("null"));
        assertFalse(PreCheck.isAnyBlankOrNull("张三"));
    }

    @Test
    public void baseUtilsPhoneUtilAndProgress() {
        ReflectionHelpers.setStaticField(BaseUtil.class, "lastClickTime", 0L);
        // Right after a reset, the first check reports not fast and the immediate second check
        // reports fast.
        assertFalse(BaseUtil.isFastClick());
        assertTrue(BaseUtil.isFastClick());

        ShadowBuild.setManufacturer("oppo");
        // Notch fitting turns true only once the vendor screen feature is declared for the set
        // manufacturer. The manufacturer is changed back afterward so the status-bar check is not
        // affected.
        assertFalse(PhoneUtil.needFitNotchInScreen(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(PhoneUtil.needFitNotchInScreen(activity));
        ShadowBuild.setManufacturer("Google");
        assertTrue(PhoneUtil.getStatusBarHeight(activity) > 0);

        ProgressUtil.showTip(activity, "加载中");
        // ProgressUtil keeps a single dialog: a second showTip reuses the one already showing
        // instead of creating another, and dismiss hides it.
        Dialog first = ShadowDialog.getLatestDialog();
        ProgressUtil.showTip(activity, "再次加载");
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(first.isShowing());
        ProgressUtil.dismiss();
        assertFalse(first.isShowing());
    }
}
