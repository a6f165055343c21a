/*
 * Carries out the update code's network calls: string GET and POST requests go through the
 * app-wide Volley queue, and the package download runs on a new thread with HttpURLConnection. The
 * download talks to its FileCallback only through a main-looper Handler. It posts onBefore first,
 * then progress whenever the whole percent changes, then one onResponse or onError; since one
 * thread posts them all to one Handler, they run in that order. Cancellation is polled on the
 * download thread through isCanceled.
 */
package com.lorlatra.common.appupdate.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.lorlatra.common.appupdate.listener.HttpManager;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** HttpManager of the update part: requests through Volley, the package as a streamed download. */
public class UpdateAppHttpUtil implements HttpManager {

    /**
     * The queue is built from UserApp.curApp() on first use, and VolleySingleton keeps it on the
     * application context.
     */
    private static RequestQueue queue() {
        return VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue();
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // Uri.Builder percent-encodes each key and value and adds them after any query the url
        // already carries.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        queue().add(new StringRequest(Request.Method.GET, builder.build().toString(), listener(callBack), errorListener(callBack)));
    }

    @Override
    public void asyncPost(String url, final Map<String, String> params, final Callback callBack) {
        // Volley sends the map from getParams() as a form-encoded POST body.
        queue().add(new StringRequest(Request.Method.POST, url, listener(callBack), errorListener(callBack)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * Volley delivers responses on the main thread, so the callback runs there.
     */
    private static Response.Listener<String> listener(final Callback callBack) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack.onResponse(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final Callback callBack) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error's text reaches the caller; the status code and response data are
                // not passed on separately.
                callBack.onError(String.valueOf(error));
            }
        };
    }

    /** Writes to fileName.tmp and renames it when complete, so a partial file never counts. */
    @Override
    public void download(final String url, final String path, final String fileName, final FileCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBefore();
                    }
                });
                final File file = new File(path, fileName);
                File tmp = new File(path, fileName + ".tmp");
                String error = null;
                HttpURLConnection conn = null;
                try {
                    // The mkdirs result is not checked; a folder that can't be made shows up as an
                    // error when the temporary file is opened.
                    new File(path).mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // Any status other than 200 becomes an error text such as "HTTP 404".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    // -1 when the server sends no length; progress then stays 0 and is posted only
                    // once.
                    final long total = conn.getContentLength();
                    long done = 0;
                    // Starts below every real percent, so the first chunk always posts progress.
                    int lastPercent = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (callback.isCanceled()) {
                                throw new Exception("download canceled");
                            }
                            out.write(buf, 0, n);
                            done += n;
                            // With a total of 100,000 bytes and full 8,192-byte reads, the second
                            // chunk gives 16384 / 100000 = 0.16384, which is posted as that
                            // fraction with whole percent 16.
                            final float progress = total > 0 ? (float) done / total : 0;
                            // Progress only rises, so a large file causes one post per whole
                            // percent rather than one per chunk.
                            if ((int) (progress * 100) != lastPercent) {
                                lastPercent = (int) (progress * 100);
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress, total);
                                    }
                                });
                            }
                        }
                    }
                    // Checked again after the last chunk, so a stop during the final read still
                    // prevents the rename.
                    if (callback.isCanceled()) {
                        throw new Exception("download canceled");
                    }
                    // renameTo reports failure by returning false; turning that into an error
                    // keeps the caller from being told about a file that isn't there.
                    if (!tmp.renameTo(file)) {
                        throw new Exception("can't write " + file);
                    }
                } catch (Exception e) {
                    // Every failure, cancellation included, removes the partial temporary file.
                    tmp.delete();
                    // An exception without a message gives the text "null".
                    error = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String err = error;
                // Posted after every progress post from this thread, so the result always comes
                // last on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) {
                            callback.onResponse(file);
                        } else {
                            callback.onError(err);
                        }
                    }
                });
            }
        }).start();
    }
}
