/*
 * Converts a ScheduleRule to and from its text form.
 */
package com.torsavio.sync.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Schedule rules as text: "Dn HHMM" every n days at HH:MM, "U" the manual rule. */
public final class F1ScheduleRuleCodec {
    /**
     * The day count may have any number of digits; hours and minutes have exactly two each.
     */
    private static final Pattern DAILY = Pattern.compile("D(\\d+) (\\d\\d)(\\d\\d)");

    private F1ScheduleRuleCodec() {
    }

    /** Text that is not a rule gives a rule of kind 0, which no caller accepts. */
    public static ScheduleRule decode(String encoded) {
        if ("U".equals(encoded)) {
            return new ScheduleRule(-1, 0, 0, 0);
        }
        // A null text throws NullPointerException here.
        Matcher m = DAILY.matcher(encoded);
        if (!m.matches()) {
            return new ScheduleRule(0, 0, 0, 0);
        }
        // Hours and minutes are not range-checked: "D1 9960" gives hour 99 and minute 60, which
        // minuteOfDay reads as 04:00.
        return new ScheduleRule(2, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    public static String encode(ScheduleRule rule) {
        if (rule.getRule() == -1) {
            return "U";
        }
        // The time is normalized first, so a rule of 7 hours and 75 minutes encodes as "0815".
        int minutes = rule.minuteOfDay();
        return String.format(Locale.US, "D%d %02d%02d", rule.get(1), minutes / 60, minutes % 60);
    }
}
