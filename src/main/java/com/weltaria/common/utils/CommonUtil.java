package com.weltaria.common.utils;

import android.content.Context;

import java.util.Random;

/** Small common helpers: random draws, IMEI check, screen sizes. */
public class CommonUtil {

    private static final Random random = new Random();

    /** A whole number from min to max, both included. */
    public static int getRandom(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** A real IMEI: 15 digits whose last one is the Luhn check digit of the others. */
    public static boolean checkIMEI(String imei) {
        if (imei == null || !imei.matches("\\d{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int d = imei.charAt(i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return (10 - sum % 10) % 10 == imei.charAt(14) - '0';
    }

    public static String getReverseString(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
