package com.tencent.tauth;

/** Stand-in for the QQ open SDK's answer callback (com.tencent.tauth.IUiListener), not served here. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
