/*
 * Schedules and cancels repeating wake-up alarms in groups. addAlarm registers one system alarm
 * per AlarmEvent under consecutive request codes starting at the given id, and records how many
 * codes the group used. removeAlarm reads that count to cancel the same codes. Both build the
 * broadcast PendingIntent through operation in the same way, so a cancel matches exactly what was
 * registered.
 */
package com.torsavio.android.sync.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's alarms over Android's alarm service. Each fires a broadcast of ACTION_ALARM to
 * this app with the extra SYNC_TYPE 2 (a scheduled sync).
 */
public class AlarmManager {
    public static final String ACTION_ALARM = "com.torsavio.android.sync.alarm.ALARM";
    public static final String EXTRA_SYNC_TYPE = "com.torsavio.android.sync.extra.SYNC_TYPE";

    private final Context fContext;
    /**
     * Maps a group id to the number of request codes it used, so removeAlarm knows how far past
     * the id to cancel.
     */
    private final Map<Integer, Integer> fCounts = new HashMap<Integer, Integer>();

    public AlarmManager(Context context) {
        fContext = context;
    }

    private android.app.AlarmManager service() {
        return (android.app.AlarmManager) fContext.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent operation(int requestCode) {
        Intent alarm = new Intent(ACTION_ALARM).setPackage(fContext.getPackageName()).putExtra(EXTRA_SYNC_TYPE, 2);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with the same request code and
        // replaces its extras instead of creating a second one.
        return PendingIntent.getBroadcast(fContext, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public synchronized void addAlarm(int id, AlarmEvent[] events) {
        // Example: id 10 with three events uses request codes 10, 11 and 12. Adding the same codes
        // again replaces those alarms, because the system keeps one alarm per equal PendingIntent.
        for (int i = 0; i < events.length; i++) {
            service().setRepeating(android.app.AlarmManager.RTC_WAKEUP, events[i].getTime(), events[i].getInterval(),
                    operation(id + i));
        }
        // An empty events array stores 0 here, so a later removeAlarm cancels nothing for that id.
        fCounts.put(id, events.length);
    }

    public synchronized void removeAlarm(int id) {
        Integer count = fCounts.remove(id);
        // An id that was never added, or was already removed, still cancels the single code equal
        // to the id.
        for (int i = 0; i < (count == null ? 1 : count); i++) {
            service().cancel(operation(id + i));
        }
    }
}
