/*
 * An immutable schedule rule, held as four ints that get reads by index.
 */
package com.torsavio.sync.utils;

/**
 * A sync schedule: field 0 is the kind (2 daily, -1 manual, 0 not a rule), field 1 the interval
 * in days, fields 2 and 3 the hour and minute of the day (minutes past 59 carry into hours).
 */
public class ScheduleRule {
    private final int[] fFields;

    public ScheduleRule(int kind, int interval, int hour, int minute) {
        fFields = new int[] { kind, interval, hour, minute };
    }

    public int get(int field) {
        return fFields[field];
    }

    /** The kind of the rule; -1 is the manual rule. */
    public int getRule() {
        return fFields[0];
    }

    /** The time of day in minutes, 0 to 1439. */
    int minuteOfDay() {
        // Computed in long and wrapped at one day: hour 25 and minute 0 give 60.
        return (int) ((fFields[2] * 60L + fFields[3]) % 1440);
    }
}
