package com.weltaria.common.utils;

import android.content.Context;

import java.util.Locale;

/** The app's current language, as a code and as a numbered language. */
public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /** The language code alone, e.g. "en" or "zh". */
    public String getLocaleOnlyLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * 2: traditional Chinese (zh with script Hant, or zh in TW, HK or MO); 22: Indonesian (Android's
     * "in", which newer Java names "id"); 0: any other language.
     */
    public int getLanguageCode(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return 2;
            }
        } else if ("in".equals(language) || "id".equals(language)) {
            return 22;
        }
        return 0;
    }
}
