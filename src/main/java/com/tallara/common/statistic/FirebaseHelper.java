package com.tallara.common.statistic;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;

/** Hands Firebase calls on to the Firebase manager (empty: Firebase is not packaged). */
public class FirebaseHelper {

    public static void setUserProperty(String key, String value) {
        DBTClient.getManager(FirebaseManager.class).setUserProperty(key, value);
    }
}
