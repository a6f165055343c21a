/*
 * Handles the chooser's broadcast that DBTShareConfigImp.share registers for. It unregisters
 * itself so one registration reports at most one pick, then sends the chosen app's package name as
 * a "share" event of type "system".
 */
package com.weltaria.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
class ShareComponentBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "DBT-ShareHelper";
    @Override
    public void onReceive(Context context, Intent intent) {
        //receive system component
        context.unregisterReceiver(this);
        // The chooser adds the picked component to the broadcast it sends through the
        // IntentSender.
        ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

        String packageName = cn.getPackageName();
        UserApp.LogD(TAG, "share component:" + packageName);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "system");
        map.put("component", packageName);

        BaseActivityHelper.onNewEvent("share", map);
    }
}
