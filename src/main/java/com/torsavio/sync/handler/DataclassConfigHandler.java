/*
 * Uploads and restores the sync schedule rule through AM operations, then saves the encoded rule
 * in preferences and replaces the schedule alarm. The apply-settings or store topic takes the rule
 * from the event, swaps a missing or invalid one for a random rule, uploads it under "amSchedule"
 * and sets the alarm only when the operation result is 0. The restore topic fetches the rule,
 * swaps in a random rule when the fetched one is missing, invalid or manual but not wanted, and
 * sets the alarm locally without uploading. Both paths decide by the result stored on the event
 * after runAMOperationForResult.
 */
package com.torsavio.sync.handler;

import com.torsavio.android.sync.alarm.AlarmEvent;
import com.torsavio.android.sync.alarm.AlarmManager;
import com.torsavio.commons.lang.LangUtils;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.sync.action.Actions;
import com.torsavio.sync.service.common.SyncplatformServiceException;
import com.torsavio.sync.utils.AlarmScheduleRuleCodec;
import com.torsavio.sync.utils.F1ScheduleRuleCodec;
import com.torsavio.sync.utils.ScheduleRule;

import java.util.Hashtable;

public class DataclassConfigHandler extends AbstractAMHandler
{

    /**
     * Set once in the static block from the class name, giving
     * "com.torsavio.sync.handler.DataclassConfigHandler/store". Renaming or moving the class
     * changes both topics.
     */
    public static final String EVENT_STORE_SCHEDULE_RULE;
    /**
     * Built in the static block as the class name plus "/restore".
     */
    public static final String EVENT_RESTORE_SCHEDULE_RULE;
    /**
     * Read from the service reference, not the event. Only Boolean.TRUE counts, so an absent value
     * or any other type means false.
     */
    public static final String PROPERTY_RESTORE_MANUAL_RULE = "restoreManualRule";

    public DataclassConfigHandler()
    {
        super(Actions.ACTION_DATACLASS_SETTINGS_COMPLETE);
    }

    static
    {
        EVENT_STORE_SCHEDULE_RULE = DataclassConfigHandler.class.getName() + "/store";
        EVENT_RESTORE_SCHEDULE_RULE = DataclassConfigHandler.class.getName() + "/restore";
    }

    protected void handleEventInternal(Event event, ServiceReference serviceReference) throws Exception
    {
        // Both topics share one store path. Events with any other topic are ignored without error.
        if(Actions.ACTION_APPLY_DATACLASS_SETTINGS.equals(event.getTopic()) || EVENT_STORE_SCHEDULE_RULE.equals(event.getTopic()))
        {
            storeScheduleRule(event);
        }
        else if(EVENT_RESTORE_SCHEDULE_RULE.equals(event.getTopic()))
        {
            restoreScheduleRule(event, Boolean.TRUE.equals(serviceReference.getProperty(PROPERTY_RESTORE_MANUAL_RULE)));
        }
    }

    private void restoreScheduleRule(Event event, boolean restoreManualRule) throws SyncplatformServiceException
    {
        // On a nonzero result, preferences and the alarm stay unchanged.
        Hashtable amSchedule = runAMOperationForResult(event, 32);

        if(event.getResult().getOperationResult() == 0)
        {
            checkAmResultNotNull(amSchedule);
            String scheduleRuleEncoded = (String)amSchedule.get("amSchedule");
            fLogService.log(Integer.MIN_VALUE, "DataclassConfigHandler|SCHEDULE: Schedule rule from server: " + scheduleRuleEncoded);

            if(scheduleRuleEncoded != null)
            {
                ScheduleRule scheduleRule = F1ScheduleRuleCodec.decode(scheduleRuleEncoded);

                // A fetched manual rule (-1) is replaced when restoreManualRule is false and kept
                // when it is true, because isValidScheduleRule accepts -1.
                if(isGenerateManualRule(restoreManualRule, scheduleRule) || !isValidScheduleRule(scheduleRule))
                {
                    scheduleRuleEncoded = getRandomScheduleRule();
                }
            }
            else
            {
                // The random rule set here is only applied locally. It is not uploaded.
                scheduleRuleEncoded = getRandomScheduleRule();
            }

            setScheduleRuleAlarm(scheduleRuleEncoded);
        }
    }

    private boolean isGenerateManualRule(boolean restoreManualRule, ScheduleRule scheduleRule)
    {
        return !restoreManualRule && scheduleRule.getRule() == -1;
    }

    private void storeScheduleRule(Event event) throws SyncplatformServiceException
    {
        String encoded = (String)event.getPropertyByName(Actions.PARAM_SYNC_SCHEDULE_RULE);
        // Both a missing property and a rule that fails validation fall back to a new random rule,
        // so this path always uploads something.
        if(encoded != null && isValidScheduleRule(F1ScheduleRuleCodec.decode(encoded)))
        {
            storeScheduleRule(event, encoded);       
        }
        else
        {
            storeScheduleRule(event, getRandomScheduleRule()); 
        }
    }

    private String getRandomScheduleRule()
    {
        // Each call draws a new value from LangUtils.nextRandom.
        ScheduleRule scheduleRule = new ScheduleRule(2, 1, 0, LangUtils.nextRandom());
        String scheduleRuleStr = F1ScheduleRuleCodec.encode(scheduleRule);
        fLogService.log(Integer.MIN_VALUE, "DataclassConfigHandler|SCHEDULE: new random schedule rule: " + scheduleRuleStr);
        return scheduleRuleStr;
    }

    /**
     * @param rule
     *            {@link ScheduleRule}
     * @return <code>true</code> if this is correct schedule rule (also allow
     *         manual rule), <code>false</code> otherwise
     */
    private boolean isValidScheduleRule(ScheduleRule rule)
    {
        // && binds tighter than ||, so a rule is valid when its first two values are 2 and 1, or
        // when it is the manual rule -1.
        return 2 == rule.get(0) && 1 == rule.get(1) || rule.getRule() == -1;
    }

    private void storeScheduleRule(Event event, String encodedRule) throws SyncplatformServiceException
    {
        fLogService.log(Integer.MIN_VALUE, "DataclassConfigHandler|SCHEDULE: Uploading schedule rule: " + encodedRule);
        // A null or blank rule throws with code 2 before anything is uploaded.
        if(encodedRule == null || encodedRule.trim().length() == 0)
        {
            throw new SyncplatformServiceException(2, "Sync schedule rule is invalid or missing");
        }

        if(event.getProperties() == null)
        {
            // Creates the table so the "amSchedule" put cannot fail. Any other event properties
            // are sent along with the rule.
            event.setProperties(new Hashtable());
        }

        event.getProperties().put("amSchedule", encodedRule);
        runAMOperationForResult(event, 31, event.getProperties());
        if(event.getResult().getOperationResult() == 0)
        {
            setScheduleRuleAlarm(encodedRule);
        }
    }

    private void setScheduleRuleAlarm(String key)
    {
        fLogService.log(Integer.MIN_VALUE, "DataclassConfigHandler|SCHEDULE: setScheduleRuleAlarm " + key);
        // The preference is written before the alarm changes, including for "U".
        fPreferences.putString("scheduleRule", key);
        if(!"U".equals(key))
        {
            ScheduleRule rule = F1ScheduleRuleCodec.decode(key);
            AlarmEvent alarmNew[] = AlarmScheduleRuleCodec.decode(rule);
            setAlarm(alarmNew);
        }
        else
        {
            // For "U" no rule is decoded. One AlarmEvent is built from now plus 2419200000 ms (28
            // days) and 86400000 ms (one day).
            setAlarm(new AlarmEvent[] { new AlarmEvent(System.currentTimeMillis() + 2419200000L, 86400000L)});
        }
    }

    private void setAlarm(AlarmEvent alarm[])
    {
        // Without an AlarmManager service, nothing happens and no error is raised.
        AlarmManager alarmManager = (AlarmManager)fContext.getService(AlarmManager.class.getName());
        if(alarmManager != null)
        {
            // The old alarm is removed under the same fixed id before adding, so only one schedule
            // alarm exists. A null array leaves none.
            alarmManager.removeAlarm(1234554678);
            if(alarm != null)
            {
                alarmManager.addAlarm(1234554678, alarm);
            }
        }
    }

}
