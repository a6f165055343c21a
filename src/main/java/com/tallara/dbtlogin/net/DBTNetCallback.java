package com.tallara.dbtlogin.net;

/** The answer of DBTNetUtil.post: the parsed body, or the failure's message. */
public interface DBTNetCallback<T> {
    void onSuccess(T result);

    void onFail(String msg);
}
