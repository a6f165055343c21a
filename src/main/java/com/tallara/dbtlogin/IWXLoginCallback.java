/*
 * Result callback for LoginNetUtil.get: onSuccess receives the response body, and onFail is called
 * on any request error.
 */
package com.tallara.dbtlogin;

public interface IWXLoginCallback {
    void onSuccess( String result);
    void onFail();
}
