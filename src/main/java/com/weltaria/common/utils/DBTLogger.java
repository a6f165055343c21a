package com.weltaria.common.utils;

import android.util.Log;

import com.weltaria.ad.AdsContantReader;

/** The framework's log; SDK logs are switched on when the ads constant ShowLog is 1. */
public class DBTLogger {

    public static boolean isShowLog() {
        return AdsContantReader.getAdsContantValueInt("ShowLog", 0) == 1;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
