package com.weltaria.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.weltaria.common.UserApp;

import java.util.UUID;

/** The device's ids and form. */
public class DevicesUtils {

    private static final String KEY_DEVICE_ID = "dbt_device_id";

    public static String getDeviceId() {
        return getDeviceId(false);
    }

    /** The app's device id, made once and stored; the flag is the callers' and picks no other id. */
    public static synchronized String getDeviceId(boolean original) {
        UserApp app = UserApp.curApp();
        String id = SharedPreferencesUtil.getInstance().getString(app, KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.getInstance().setString(app, KEY_DEVICE_ID, id);
        }
        return id;
    }

    /** The IMEI where the system gives it to the app, else "". */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) UserApp.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            return TypeUtil.ObjectToString(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
