// Stand-in for AliDun's device-security SDK (SecurityDevice), not served here; each call is logged.
// init succeeds (10000) for a non-empty app key, else answers 10001; a session is a fresh token
// after a successful init, else code 10001.
package net.security.device.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class SecurityDevice {

    private static final String TAG = "SecurityDevice";
    private static final SecurityDevice instance = new SecurityDevice();
    private volatile String appKey;

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        boolean ok = appKey != null && !appKey.isEmpty();
        this.appKey = ok ? appKey : null;
        Log.d(TAG, "init appKey=" + appKey + " ok=" + ok);
        listener.onInitFinish(ok ? 10000 : 10001);
    }

    public SecuritySession getSession() {
        String key = appKey;
        if (key == null) {
            Log.d(TAG, "getSession before init");
            return new SecuritySession(10001, null);
        }
        SecuritySession session = new SecuritySession(10000, key.hashCode() + "-" + UUID.randomUUID().toString().replace("-", ""));
        Log.d(TAG, "getSession " + session.session);
        return session;
    }
}
