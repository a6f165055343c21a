package com.lorlatra.common.appupdate.listener;

import java.io.File;

/** The download's progress as the update dialog shows it. */
public interface IUpdateDownloadCallback {
    void onDownloadStart();

    void onDownloadError(String msg);

    void onSetDownloadMax(long max);

    void onDownloadProgress(float percent, long download);

    void onDownloadFinish(File file);
}
