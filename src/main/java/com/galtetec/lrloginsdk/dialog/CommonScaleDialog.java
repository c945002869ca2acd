/*
 * Builds the dialog in two phases: the setters only record titles, visibility, texts and listeners
 * in fields, and onCreate, which runs on the first show, inflates the frame, applies those fields
 * to views found by name, then inflates the named sub-layout into sub_content and hands it to the
 * listener. Setters called after the first show are therefore not applied. show() registers the
 * dialog with DialogStack before displaying it.
 */
package com.galtetec.lrloginsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galtetec.lrsmallsdk.res.UIManager;

/**
 * 公用的对话框外框：标题、返回、顶部提示、绑定账号、提交按钮，中间放入按名字指定的子布局
 */
public class CommonScaleDialog extends Dialog {

    /**
     * Lets the caller wire up the inflated sub-content; onCreate always passes 0 as actType.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View contentView, int actType);
    }

    private final Activity mActivity;
    private String mSubLayoutName;
    private boolean mShowSubmit;
    private String mTitle;
    private IOnCreateSubViewListener mListener;
    /**
     * The back and bind-account buttons stay GONE unless their setters change these fields.
     */
    private int mBackVisible = View.GONE;
    private View.OnClickListener mBackListener;
    private String mTopTipText;
    private View.OnClickListener mTopTipListener;
    private int mBindAccountVisible = View.GONE;
    private View.OnClickListener mBindAccountListener;
    private String mSubmitText;
    private View.OnClickListener mSubmitListener;

    public CommonScaleDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * showSubmit on its own does not show the submit button, because setSubmitText must also
     * supply text.
     */
    public void setSubContentView(String layoutName, boolean showSubmit) {
        mSubLayoutName = layoutName;
        mShowSubmit = showSubmit;
    }

    public void setLtTitle(String title) {
        mTitle = title;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mListener = listener;
    }

    public void setBackVisible(int visibility, View.OnClickListener listener) {
        mBackVisible = visibility;
        mBackListener = listener;
    }

    public void setTopTipVisible(String text, View.OnClickListener listener) {
        mTopTipText = text;
        mTopTipListener = listener;
    }

    public void setBindAccountVisible(int visibility, View.OnClickListener listener) {
        mBindAccountVisible = visibility;
        mBindAccountListener = listener;
    }

    public void setSubmitText(String text, View.OnClickListener listener) {
        mSubmitText = text;
        mSubmitListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, as Android requires;
        // setCancelable(false) keeps the back key and outside touches from closing the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(UIManager.getLayout(mActivity, "lr_common_scale_dialog"));
        ((TextView) find("lt_title")).setText(mTitle);
        // bind sets visibility and listener together, and a null listener leaves no click action.
        bind("back_btn", mBackVisible, mBackListener);
        bind("bind_account", mBindAccountVisible, mBindAccountListener);
        // The top tip is made VISIBLE only when text was set; otherwise it keeps the visibility
        // the layout gives it.
        if (mTopTipText != null) {
            ((TextView) bind("top_tip", View.VISIBLE, mTopTipListener)).setText(mTopTipText);
        }
        if (mShowSubmit && mSubmitText != null) {
            ((TextView) bind("submit_btn", View.VISIBLE, mSubmitListener)).setText(mSubmitText);
        }
        ViewGroup container = (ViewGroup) find("sub_content");
        // With attachToRoot true, inflate adds the sub-layout to sub_content and returns
        // sub_content itself, so the listener searches the container, which still finds the
        // sub-layout's views.
        View subView = LayoutInflater.from(mActivity)
                .inflate(UIManager.getLayout(mActivity, mSubLayoutName), container, true);
        if (mListener != null) {
            mListener.setSubViewAction(subView, 0);
        }
    }

    @Override
    public void show() {
        // Pushing first lets DialogStack hide the dialog that was on top; showing a dialog that is
        // already on top does not hide it.
        DialogStack.getInstance().push(this);
        super.show();
    }

    /**
     * getID gives 0 for a name the layout lacks, and then this returns null, which makes the casts
     * and bind fail.
     */
    private View find(String name) {
        return findViewById(UIManager.getID(mActivity, name));
    }

    private View bind(String name, int visibility, View.OnClickListener listener) {
        View view = find(name);
        view.setVisibility(visibility);
        view.setOnClickListener(listener);
        return view;
    }
}
