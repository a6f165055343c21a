/*
 * Reads the ads constants on first use into one cached Properties, behind a synchronized accessor,
 * and returns strings or ints with the caller's default.
 */
package com.weltaria.ad;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.InputStream;
import java.util.Properties;

/** The ads constants, read once from the settings file AdsConstant.properties in the app's assets. */
public class AdsContantReader {

    /**
     * Null until the first read, then reused for the life of the process.
     */
    private static Properties constants;

    private static synchronized Properties constants() {
        if (constants == null) {
            Properties p = new Properties();
            // If the file is missing or unreadable, an empty Properties is cached and never
            // retried, so every lookup returns its default.
            try (InputStream in = UserApp.curApp().getAssets().open("AdsConstant.properties")) {
                p.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            constants = p;
        }
        return constants;
    }

    public static String getAdsContantValueString(String key, String defValue) {
        return constants().getProperty(key, defValue);
    }

    public static int getAdsContantValueInt(String key, int defValue) {
        return TypeUtil.ObjectToIntDef(constants().getProperty(key), defValue);
    }
}
