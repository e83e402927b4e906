/*
 * Checks the text form of schedule rules and the alarms derived from them. Daily rules are "D<n>
 * <HHMM>", "U" is the manual rule, and any other text is malformed. Decoding and encoding must
 * round-trip, and AlarmScheduleRuleCodec turns a decoded daily rule into one repeating alarm.
 */
package com.torsavio.sync.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torsavio.android.sync.alarm.AlarmEvent;

import org.junit.Test;

import java.util.Calendar;

public class ScheduleRuleCodecTest {

    @Test
    public void dailyRulesDecodeAsValidAndEncodeBack() {
        ScheduleRule rule = F1ScheduleRuleCodec.decode("D1 0745");
        assertEquals(2, rule.get(0));
        assertEquals(1, rule.get(1));
        assertEquals("D1 0745", F1ScheduleRuleCodec.encode(rule));
        assertEquals("D3 2359", F1ScheduleRuleCodec.encode(F1ScheduleRuleCodec.decode("D3 2359")));
        // minutes past the hour carry over, and the time of day wraps at midnight
        assertEquals("D1 0059", F1ScheduleRuleCodec.encode(new ScheduleRule(2, 1, 0, 1499)));
        assertTrue(F1ScheduleRuleCodec.encode(new ScheduleRule(2, 1, 23, Integer.MAX_VALUE)).matches("D1 \\d{4}"));
    }

    @Test
    public void manualAndMalformedRules() {
        assertEquals(-1, F1ScheduleRuleCodec.decode("U").getRule());
        assertEquals("U", F1ScheduleRuleCodec.encode(F1ScheduleRuleCodec.decode("U")));
        // Another letter, a three-digit time, a trailing space and empty text all decode to rule
        // 0, unlike "U", which decodes to -1.
        for (String text : new String[] { "W2 0700", "D1 745", "D1 0745 ", "" }) {
            assertEquals(text, 0, F1ScheduleRuleCodec.decode(text).getRule());
        }
    }

    @Test
    public void alarmFiresAtTheRulesNextTimeOfDayAndRepeatsByItsInterval() {
        long now = System.currentTimeMillis();
        AlarmEvent[] alarm = AlarmScheduleRuleCodec.decode(F1ScheduleRuleCodec.decode("D2 0330"));
        assertEquals(1, alarm.length);
        // The first alarm falls within the next 24 hours at 03:30, and "D2" repeats it every two
        // days. The manual rule gives no alarm at all.
        assertTrue(alarm[0].getTime() > now && alarm[0].getTime() <= now + 24L * 3600 * 1000);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm[0].getTime());
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(2L * 24 * 3600 * 1000, alarm[0].getInterval());
        assertNull(AlarmScheduleRuleCodec.decode(F1ScheduleRuleCodec.decode("U")));
    }
}
