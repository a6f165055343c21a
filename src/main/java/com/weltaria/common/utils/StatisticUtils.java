/*
 * Both overloads pass only the event id and map on to BaseActivityHelper.onNewEvent, so the two
 * calls report alike.
 */
package com.weltaria.common.utils;

import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;

/** Hands events on to BaseActivityHelper. */
public class StatisticUtils {

    public static void onNewEvent(String eventId, HashMap<String, Object> map) {
        BaseActivityHelper.onNewEvent(eventId, map);
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> map, int[] platforms) {
        BaseActivityHelper.onNewEvent(eventId, map);
    }
}
