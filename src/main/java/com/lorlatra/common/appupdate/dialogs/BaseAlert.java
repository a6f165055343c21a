/*
 * Wraps an Android Dialog so that a subclass only supplies a layout id and fills the built root
 * view. The base sizes the window to 80% of the display width, makes its background transparent
 * and reads the cancel rules from two overridable hooks. All of this runs inside the constructor,
 * before any subclass field initializers or constructor body, so the hooks see subclass state that
 * is not yet set. notifyAlertStateChange exists to read them again later. An ItemClickListener
 * receives click ids and dismiss events.
 */
package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.weltaria.common.utils.DBTLogger;

import java.lang.ref.WeakReference;

public abstract class BaseAlert {
    /**
     * Holds the activity weakly; getContext returns null once it has been collected.
     */
    public WeakReference<Activity> mContext;
    /**
     * Set only by the constructor that takes an app, so it stays null for the other constructors.
     */
    protected UpdateAppBean mUpdateApp;
    private final Dialog mAlertDialog;

    private ItemClickListener mItemClick;

    public BaseAlert(Activity context, UpdateApp app) {
        // Any UpdateApp that is not an UpdateAppBean throws ClassCastException here.
        mUpdateApp = (UpdateAppBean) app;
        mContext = new WeakReference<>(context);
        mAlertDialog = new Dialog(context, R.style.dbtPolicy_dialog_style);
        Display d = context.getWindowManager().getDefaultDisplay();
        Window win = mAlertDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();

        // Example: a 1080 px wide display gives a dialog 864 px wide.
        lp.width = (int) (d.getWidth() * 0.8);

        //此处可以设置dialog高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);

        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DBTLogger.LogI("DBTAppUpdate", "dialogOnCancel");
            }
        });

        // Builds the view after mUpdateApp is set, so getMainLayoutId receives the app; subclass
        // overrides run here before their own constructor bodies.
        mAlertDialog.setContentView(getLayoutView(context));

        // These virtual calls run before subclass fields exist, so an override may give a
        // different answer here than it does later.
        mAlertDialog.setCanceledOnTouchOutside(clickBackgroundDismiss());
        mAlertDialog.setCancelable(allowBackPress());

        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initialization();
    }

    /**
     * Without an app, mUpdateApp stays null and getMainLayoutId receives null. This path also
     * drops the title bar and leaves the height at the window default.
     */
    public BaseAlert(Activity context) {
        mContext = new WeakReference<>(context);
        mAlertDialog = new Dialog(context, R.style.dbtPolicy_dialog_style);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(getLayoutView(context));
        mAlertDialog.setCanceledOnTouchOutside(clickBackgroundDismiss());
        mAlertDialog.setCancelable(allowBackPress());
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Display d = context.getWindowManager().getDefaultDisplay();
        Window win = mAlertDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = win.getAttributes();

        lp.width = (int) (d.getWidth() * 0.8);
        win.setAttributes(lp);

        initialization();
    }

    public BaseAlert(Activity context, ItemClickListener itemClick) {
        this(context);
        setOnItemClick(itemClick);
    }

    /**
     * Re-reads both cancel hooks, for subclasses whose answers depend on state set after the base
     * constructor.
     */
    public void notifyAlertStateChange() {
        mAlertDialog.setCanceledOnTouchOutside(clickBackgroundDismiss());
        mAlertDialog.setCancelable(allowBackPress());
    }

    private View getLayoutView(Context context) {
        return onCreateContentView(context);
    }

    protected View onCreateContentView(Context context) {
        View rootView = UpdateCommonUtils.createViewById(context, getMainLayoutId(mUpdateApp));
        onCreatingContentView(rootView);
        return rootView;
    }

    public void setOnItemClick(ItemClickListener itemClick) {
        this.mItemClick = itemClick;
        // Replaces any earlier dismiss listener; Dialog.cancel also ends in dismiss, so
        // viewDismiss runs on either close path.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mItemClick.viewDismiss();
            }
        });
    }

    /**
     * Needs setOnItemClick first; the dialog closes only when itemClick returns true.
     */
    void bindingClickWithView(View view, int itemPosition) {
        if (mItemClick.itemClick(view.getId(), itemPosition)) {
            mItemClick.viewDismiss();
            dismiss();
        }
    }

    protected Activity getContext() {
        return mContext == null ? null : mContext.get();
    }

    /**
     * Calls cancel on the dialog, so the cancel listener logs before the dismiss listener runs.
     */
    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
        }
    }

    /**
     * Calls dismiss on the dialog, which skips the cancel listener but still fires the dismiss
     * listener.
     */
    public void cancel() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public void showAlert() {
        // Skips show when already visible, so repeated calls do not stack windows.
        if (null != mAlertDialog && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    protected boolean allowBackPress() {
        return true;
    }

    protected boolean clickBackgroundDismiss() {
        return true;
    }

    /**
     * Last step of construction, after the content view and cancel rules are set.
     */
    protected void initialization() {
    }

    @LayoutRes
    protected abstract int getMainLayoutId(UpdateApp app);

    protected void onCreatingContentView(View rootView) {
    }

    public interface ItemClickListener {
        /**
         * @param clickId      点击的ID（id根据实际的id设置）
         * @param itemPosition 如果有多个列表情况下点击的位置（列表位置）
         * @return true表示处理后关闭弹窗
         */
        boolean itemClick(int clickId, int itemPosition);

        void viewDismiss();
    }

}
