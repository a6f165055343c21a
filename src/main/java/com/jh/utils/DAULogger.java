package com.jh.utils;

import com.weltaria.common.utils.DBTLogger;

/** The ad plug-ins' log, handed on to the framework's. */
public class DAULogger {

    public static void LogDByDebug(String msg) {
        DBTLogger.LogD("DAU", msg);
    }
}
