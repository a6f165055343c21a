/*
 * Static helpers that the manager tests import statically. They reset DBTClient's cached managers
 * and Umeng's static flags, write online-config and ads-constant values, count log lines by
 * substring and run the main looper.
 */
package com.weltaria.third.manager;

import android.content.Context;
import android.os.Looper;

import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: fresh managers (DBTClient keeps them across tests), stored and online parameters, logs. */
public class TestSupport {

    static UserApp app() {
        return UserApp.curApp();
    }

    public static void freshManagers() {
        // Clearing the static map makes the next getManager build a new instance. Umeng's static
        // flags outlive manager objects, so they are reset here too.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DBTClient.class, "managers").clear();
        ReflectionHelpers.setStaticField(UmengAnalyticManagerImp.class, "isInitialized", false);
        UmengAnalyticManagerImp.USE_GAME_STATIC = false;
    }

    static void online(String key, String value) {
        // commit writes synchronously, so the value can be read as soon as this returns.
        app().getSharedPreferences(DBTOnlineConfigAgent.SP_ONLINE_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Sets an ads constant (null removes it); returns the old value. */
    static String constant(String key, String value) {
        // Any lookup is made first so the reader's constants are in place before its static
        // Properties is read by reflection.
        AdsContantReader.getAdsContantValueString(key, null);
        Properties p = ReflectionHelpers.getStaticField(AdsContantReader.class, "constants");
        String old = p.getProperty(key);
        if (value == null) p.remove(key); else p.setProperty(key, value);
        return old;
    }

    public static int logs(String tag, String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match, so an empty part counts every line under the tag.
            if (item.msg.contains(part)) n++;
        }
        return n;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
