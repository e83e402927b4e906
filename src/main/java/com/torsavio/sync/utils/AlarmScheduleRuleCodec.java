/*
 * Turns a daily ScheduleRule into one repeating alarm, using the device's default time zone.
 */
package com.torsavio.sync.utils;

import com.torsavio.android.sync.alarm.AlarmEvent;

import java.util.Calendar;

/** The alarm that carries out a daily rule: its next time of day from now, repeating every n days. */
public final class AlarmScheduleRuleCodec {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private AlarmScheduleRuleCodec() {
    }

    /** Null for a rule that is not daily. */
    public static AlarmEvent[] decode(ScheduleRule rule) {
        if (rule.getRule() != 2) {
            return null;
        }
        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, rule.minuteOfDay() / 60);
        next.set(Calendar.MINUTE, rule.minuteOfDay() % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to the next day: at 14:00, a rule for 02:30 first
        // fires tomorrow at 02:30.
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // DAY is a long, so the repeat interval in milliseconds is computed in long and does not
        // overflow int.
        return new AlarmEvent[] { new AlarmEvent(next.getTimeInMillis(), rule.get(1) * DAY) };
    }
}
