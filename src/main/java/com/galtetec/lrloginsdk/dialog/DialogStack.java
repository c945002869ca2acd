/*
 * A process-wide singleton, created lazily with double-checked locking on a volatile field, that
 * keeps dialogs in show order with the top last. push, called from CommonScaleDialog.show, moves a
 * dialog to the top and hides the old top; pop dismisses the top and re-shows the dialog beneath
 * unless the Activity is null or finishing; clear dismisses every dialog from the top down.
 */
package com.galtetec.lrloginsdk.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框栈：新对话框显示时藏起下面的一个，pop 时关掉顶上的并重新显示下面的
 */
public class DialogStack {

    private volatile static DialogStack _instance;

    public static DialogStack getInstance() {
        if (_instance == null) {
            synchronized (DialogStack.class) {
                if (_instance == null)
                    _instance = new DialogStack();
            }
        }
        return _instance;
    }

    private final List<Dialog> mDialogs = new ArrayList<>();

    void push(Dialog dialog) {
        Dialog top = top();
        if (top == dialog)
            return;
        // Removing and then adding keeps each dialog listed once, and a dialog lower in the stack
        // is moved to the top.
        mDialogs.remove(dialog);
        if (top != null)
            top.hide();
        mDialogs.add(dialog);
    }

    public Dialog top() {
        return mDialogs.isEmpty() ? null : mDialogs.get(mDialogs.size() - 1);
    }

    public void pop(Activity activity) {
        if (mDialogs.isEmpty())
            return;
        mDialogs.remove(mDialogs.size() - 1).dismiss();
        Dialog under = top();
        if (under != null && activity != null && !activity.isFinishing())
            under.show();
    }

    public void clear() {
        for (int i = mDialogs.size() - 1; i >= 0; i--) {
            mDialogs.get(i).dismiss();
        }
        mDialogs.clear();
    }
}
