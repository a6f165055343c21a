package com.lorlatra.common.appupdate.listener;

import java.io.File;
import java.util.Map;

/** The update part's network: the strategy request and the package download. */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /** Downloads url into path/fileName off the main thread; callbacks come on the main thread. */
    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);

        /** Asked while the download runs: true stops it, and onError follows. */
        boolean isCanceled();
    }
}
