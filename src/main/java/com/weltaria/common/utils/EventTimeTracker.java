package com.weltaria.common.utils;

import java.util.HashMap;

/** Start times of timed events, kept for this run. */
public class EventTimeTracker {

    private static final EventTimeTracker instance = new EventTimeTracker();
    private final HashMap<String, Long> trackTimes = new HashMap<>();

    public static EventTimeTracker getInstance() {
        return instance;
    }

    public synchronized void setTrackTime(String event, long timeMillis) {
        trackTimes.put(event, timeMillis);
    }

    /** Milliseconds since the event's start, or null when it was not started. */
    public synchronized Long getNowTimeDiffFromEvent(String event) {
        Long start = trackTimes.get(event);
        return start == null ? null : System.currentTimeMillis() - start;
    }
}
