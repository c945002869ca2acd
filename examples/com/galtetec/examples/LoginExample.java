/*
 * Example of the LR login flow's part, run under Robolectric as the Android host: it hands
 * LrSdkInfo its context, shows each login dialog in an Activity, types into it, presses its
 * buttons and prints every map that reaches its callback.
 */
package com.galtetec.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtetec.lrloginsdk.dialog.BindIdCardDialog;
import com.galtetec.lrloginsdk.dialog.Callable;
import com.galtetec.lrloginsdk.dialog.CommonDialogFactory;
import com.galtetec.lrloginsdk.dialog.CommonScaleDialog;
import com.galtetec.lrloginsdk.dialog.DialogStack;
import com.galtetec.lrsmallsdk.LrSdkInfo;
import com.galtetec.lrsmallsdk.login.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    /**
     * Set in run() before any helper is called, because id() needs this Activity's resources and
     * package name.
     */
    private Activity activity;

    /**
     * Every dialog shares this one callback, so its output lines can only be told apart by the
     * section headers printed before them.
     */
    private final Callable<Map<String, String>> printer = new Callable<Map<String, String>>() {
        @Override
        public void call(Map<String, String> map) {
            System.out.println("callback: " + map);
        }
    };

    @Test
    public void run() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LrSdkInfo keeps the application context behind this Activity, not the Activity itself.
        LrSdkInfo.init(activity);

        System.out.println("== 绑定身份证 ==");
        CommonScaleDialog bind = BindIdCardDialog.getInstance()
                .createBindIdCardDialog(activity, "实名认证", "", true, printer);
        bind.show();
        type(bind, "item_phone_with_btn", "13812345678");
        press(bind, "code_btn", "item_code");
        type(bind, "item_code", "123456");
        type(bind, "item_reaName", "张三");
        type(bind, "item_idCard", "11010519491231002X");
        press(bind, "submit_btn", null);
        press(bind, "bind_account", null);
        // clear() dismisses every dialog on the stack, so the next section starts with none left
        // over from this one.
        DialogStack.getInstance().clear();

        System.out.println("== 手机号和验证码 ==");
        CommonScaleDialog phone = CommonDialogFactory.getInstance()
                .createPhoneAndCodeDialog(activity, "绑定手机", null, "", true, 0, printer);
        phone.show();
        type(phone, "item_phone_num", "13912345678");
        press(phone, "code_btn", "item_code");
        type(phone, "item_code", "654321");
        press(phone, "submit_btn", null);
        // This toast is read after the first submit, which happens before agreement_cb has been
        // checked.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // performClick on a CheckBox toggles its state, so a single click flips it.
        check(phone, "agreement_cb");
        press(phone, "submit_btn", null);
        DialogStack.getInstance().clear();

        System.out.println("== 剩余时长 ==");
        UserInfo userInfo = new UserInfo();
        // The limit is set before the dialog is created, because the dialog receives userInfo at
        // creation.
        userInfo.setLimit(45L);
        CommonScaleDialog tip = CommonDialogFactory.getInstance().createTimeLeftTipDialog(activity, userInfo);
        tip.show();
        System.out.println("tip: " + ((TextView) view(tip, "text_tip1", null)).getText());
        press(tip, "submit_btn", null);
        System.out.println("tip showing after 确定: " + tip.isShowing());
    }

    /**
     * When item is given, the search first narrows to that row; rows reuse child ids such as
     * et_content and code_btn, and findViewById returns the first match in the tree, so without
     * that narrowing another row's view could be returned. The method returns null when no view
     * has the id.
     */
    private View view(CommonScaleDialog dialog, String name, String item) {
        View root = dialog.getWindow().getDecorView();
        if (item != null)
            root = root.findViewById(id(item));
        return root.findViewById(id(name));
    }

    /**
     * Resolves the id by name in the Activity's package, in the same way as UIManager.getID; an
     * unknown name gives 0.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Every input row holds its own et_content, and the text is set on the one inside the given
     * row.
     */
    private void type(CommonScaleDialog dialog, String item, String text) {
        ((TextView) view(dialog, "et_content", item)).setText(text);
    }

    private void check(CommonScaleDialog dialog, String name) {
        view(dialog, name, null).performClick();
    }

    /**
     * Because of the sleep, every press in run() costs at least a second, and idle() then runs
     * whatever the click posted to the main thread.
     */
    private void press(CommonScaleDialog dialog, String name, String item) {
        // isFastClick refuses a second press within one second
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        view(dialog, name, item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
