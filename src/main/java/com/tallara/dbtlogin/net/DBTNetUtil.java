/*
 * Posts a bean as JSON through Volley's shared request queue and hands back the answer parsed by
 * Gson into the caller's type. The request's parseNetworkResponse runs on Volley's worker thread,
 * and the listeners it feeds call the DBTNetCallback on the main thread.
 */
package com.tallara.dbtlogin.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;

import java.lang.reflect.Type;

/** JSON requests to the platform's servers through Volley. */
public class DBTNetUtil {

    /** POSTs bean as JSON to baseUrl + path; the answer is parsed as type and handed to callback on the main thread. */
    public static <T> void post(Object bean, String baseUrl, String path, final Type type, final DBTNetCallback<T> callback) {
        // Removes one doubled slash at the join, for example "api/" and "/query" give "api/query";
        // with no slash on either side none is added, so "api" and "query" give "apiquery".
        String url = baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        Request<T> request = new JsonRequest<T>(Request.Method.POST, url, new Gson().toJson(bean),
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error's string form is the only detail handed on.
                        callback.onFail(String.valueOf(error));
                    }
                }) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Uses the charset named in the response headers, or utf-8 when none is named.
                    String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // An empty body makes Gson return null, which is then delivered as a null
                    // success result.
                    T result = new Gson().fromJson(body, type);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // A body that Gson cannot parse becomes a ParseError, so the caller sees it
                    // through onFail.
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue().add(request);
    }
}
