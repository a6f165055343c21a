package com.tallara.dbtlogin.net;

import android.support.annotation.Keep;

/** The login server's answer to queryUserId: a code (0 ok), a message and the user's platform id. */
@Keep
public class DBTNetResultBean {
    private int code;
    private String msg;
    private String dbtId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getDbtId() {
        return dbtId;
    }
}
