package com.weltaria.common.managers;

import android.os.Bundle;

/** Firebase analytics: a plug-in this product does not package, so DBTClient hands back an empty one. */
public interface FirebaseManager {
    void onEventBundle(String eventName, Bundle bundle);
    void setUserProperty(String key, String value);
}
