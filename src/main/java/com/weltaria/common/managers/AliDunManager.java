package com.weltaria.common.managers;

import android.content.Context;

/** AliDun device security: SDK init, session fetch and the security session. */
public interface AliDunManager {
    void initApplication(Context context);
    void init(Context context);
    String getSecuritySession();
}
