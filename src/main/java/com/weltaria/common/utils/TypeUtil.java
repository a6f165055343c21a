/*
 * Never throws on bad text: each conversion falls back to a default.
 */
package com.weltaria.common.utils;

/** Lenient conversions of stored and online values. */
public class TypeUtil {

    public static String ObjectToString(Object o) {
        // null gives "", not the text "null".
        return o == null ? "" : String.valueOf(o);
    }

    public static int ObjectToInt(Object o) {
        return ObjectToIntDef(o, 0);
    }

    public static int ObjectToIntDef(Object o, int def) {
        try {
            // Trims first, so " 42 " gives 42, while "4.2" or "" gives def.
            return Integer.parseInt(ObjectToString(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float ObjectToFloatDef(Object o, float def) {
        try {
            return Float.parseFloat(ObjectToString(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Only "true", in any letter case, gives true; "1" or "yes" gives false.
     */
    public static boolean ObjectToBoolean(Object o) {
        return Boolean.parseBoolean(ObjectToString(o).trim());
    }
}
