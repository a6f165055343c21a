package com.jh.utils;

import android.view.ViewGroup;

/** Keeps the floating splash window that the zoom-out leaves on screen. */
public class VSplashUtil {

    private static final VSplashUtil instance = new VSplashUtil();

    private ViewGroup vSplashWindow;

    public static VSplashUtil getInstance() {
        return instance;
    }

    public void setVSpalshWindow(ViewGroup window) {
        vSplashWindow = window;
    }
}
