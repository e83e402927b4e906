/*
 * Immutable pair of an alarm's first trigger time and its repeat interval, both in milliseconds,
 * which AlarmManager.addAlarm reads for each event.
 */
package com.torsavio.android.sync.alarm;

/** An alarm: when it first fires (ms since the epoch) and how often it repeats (ms). */
public class AlarmEvent {
    private final long fTime;
    private final long fInterval;

    public AlarmEvent(long time, long interval) {
        fTime = time;
        fInterval = interval;
    }

    public long getTime() {
        return fTime;
    }

    public long getInterval() {
        return fInterval;
    }
}
