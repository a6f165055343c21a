package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/** A login channel, created by name from DBTLoginChannelConfig and driven by DBTLoginActivity. */
public interface IDBTLoginChannel {
    void login(Activity appActivity, String id, String key, IDBTLoginCallback loginCallback);

    void logout(Activity appActivity);

    void onNewIntent(Activity appActivity, Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
