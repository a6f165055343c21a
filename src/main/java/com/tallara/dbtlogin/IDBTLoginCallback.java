package com.tallara.dbtlogin;

/** Where a login channel reports its answer: result "success" (errMsg holds the user as JSON), "cancel" or "fail". */
public interface IDBTLoginCallback {
    void doFinish(String result, String errMsg);
}
