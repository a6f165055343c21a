/*
 * Reads versionName for the context's own package from the package manager, and returns "" when
 * the lookup throws.
 */
package com.weltaria.common.utils;

import android.content.Context;

/** The installed app's version. */
public class VersionUtils {

    private static final VersionUtils instance = new VersionUtils();

    public static VersionUtils getInstance() {
        return instance;
    }

    public String getVersionName(Context context) {
        try {
            // Returns versionName as the system gives it, which can be null when the manifest sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
