/*
 * Shows each toast through UserApp.showToast on the current app's context, so no activity is
 * needed.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserApp;

/** Toasts over the app. */
public class ToastUtils {

    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstances() {
        return instance;
    }

    public void showToast(String msg) {
        UserApp.showToast(UserApp.curApp(), msg);
    }
}
