/*
 * Gives the statistics package a single entry for new events with parameters, which reach the
 * Umeng manager through BaseActivityHelper.
 */
package com.tallara.common.statistic;

import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;

/** Hands events on to BaseActivityHelper. */
public class StatisticHelper {

    public static void onNewEvent(String eventId, HashMap<String, Object> map, int[] platforms) {
        BaseActivityHelper.onNewEvent(eventId, map);
    }
}
