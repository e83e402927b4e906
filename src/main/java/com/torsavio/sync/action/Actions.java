/*
 * String constants shared by the sync components: event topics under "sp/action/" and
 * "sp/broadcast/", and the property names that carry parameters inside those events. Handlers
 * match an incoming event's topic against these constants and read its properties by the PARAM_
 * keys. DataclassConfigHandler, for example, acts on ACTION_APPLY_DATACLASS_SETTINGS, hands
 * ACTION_DATACLASS_SETTINGS_COMPLETE to its superclass and reads PARAM_SYNC_SCHEDULE_RULE from the
 * event.
 */
package com.torsavio.sync.action;

public interface Actions
{
    /**
     * Common prefix of every topic in this interface except the four "sp/broadcast/" ones.
     */
    public static final String ALL_ACTION_EVENTS = "sp/action/";
    public static final String ACTION_CHECK_ACCOUNT = "sp/action/checkAccount";
    public static final String ACTION_INITIALIZE = "sp/action/init";
    /**
     * Completion topics end in "/complete", but their paths do not always repeat the request's
     * path, for example "sp/action/prov" is paired with "sp/action/provHandler/complete". Compare
     * the full constants, never a derived string.
     */
    public static final String ACTION_INITIALIZE_COMPLETE = "sp/action/init/complete";
    public static final String ACTION_PROVISION = "sp/action/prov";
    public static final String ACTION_PROVISION_HANDLER_COMPLETE = "sp/action/provHandler/complete";
    public static final String ACTION_REQUEST_PIN = "sp/action/requestPIN";
    public static final String ACTION_SYNCHRONIZE = "sp/action/sync";
    public static final String ACTION_SYNCHRONIZE_COMPLETE = "sp/action/sync/complete";
    public static final String ACTION_VERIFICATION = "sp/action/verify";
    public static final String ACTION_VERIFICATION_COMPLETE = "sp/action/verify/complete";
    public static final String ACTION_CANCEL = "sp/action/cancel";
    public static final String ACTION_RESET = "sp/action/reset";
    public static final String ACTION_CHECK_FOR_UPDATE = "sp/action/checkForUpdate";
    public static final String ACTION_UPDATES_CHECK_COMPLETE = "sp/action/updatesCheck/complete";
    public static final String ACTION_UPDATE = "sp/action/updateOperation";
    public static final String ACTION_UPDATE_COMPLETE = "sp/action/updateOperation/complete";
    /**
     * These four topics sit under "sp/broadcast/", so a match on ALL_ACTION_EVENTS as a prefix
     * does not catch them.
     */
    public static final String ACTION_SMS_RECEIVED = "sp/broadcast/sms";
    public static final String ACTION_ALARM_RECEIVED = "sp/broadcast/alarm";
    public static final String ACTION_NETWORK_CONNECTION_RESTORED = "sp/broadcast/network";
    public static final String ACTION_ALARM_NOTIFICATION = "sp/broadcast/alarmNotification";

    /**
     * Named without the ACTION_ prefix, yet both topics still begin with "sp/action/".
     */
    public static final String EVENT_PROPERTY_HANDLER_COMPLETE = "sp/action/eventProperty/complete";
    public static final String CONFIG_HANDLER_COMPLETE = "sp/action/configHandler/complete";

    public static final String ACTION_APPLY_SETTINGS = "sp/action/applySettings";
    public static final String ACTION_APPLY_SETTINGS_COMPLETE = "sp/action/applySettings/complete";
    public static final String ACTION_REQUEST_CLIENT_SYNC = "sp/action/clientSync";
    public static final String ACTION_APPLY_DATACLASS_SETTINGS = "sp/action/applyDataclassSettings";
    public static final String ACTION_DATACLASS_SETTINGS_COMPLETE = "sp/action/dataclassSettings/complete";
    public static final String ACTION_UNDO_SETTINGS = "sp/action/undoSettings";
    public static final String ACTION_UNDO_SETTINGS_COMPLETE = "sp/action/undoSettings/complete";
    public static final String ACTION_UPDATE_ITEMS_COUNT_DATACLASS_STATISTICS = "sp/action/updateItemsCountDataclassStatistics";
    public static final String ACTION_UPDATE_DATACLASS_STATISTICS_COMPLETE = "sp/action/updateDataclassStatistics/complete";
    public static final String ACTION_UPDATE_SETTINGS_MDN = "sp/action/updateSettingsMDN";
    public static final String ACTION_CHANGE_PIN = "sp/action/changePin";
    public static final String ACTION_CHANGE_MDN = "sp/action/changeMdn";
    public static final String SESSION_EVENT_LOAD = "sp/action/session/load";
    public static final String SESSION_EVENT_STORE = "sp/action/session/store";
    public static final String SESSION_EVENT_RESPONSE = "sp/action/session/resp";

    /**
     * The key strings differ in case and spelling from the constant names (PARAM_CREATE_ACCOUNT
     * holds "REUSE_ACCOUNT"), so read and write properties through the constants only.
     */
    public static final String PARAM_ALARM_ID = "alarmId";
    public static final String PARAM_CREATE_ACCOUNT = "REUSE_ACCOUNT";
    public static final String PARAM_FORCED_SYNC = "FORCEFULL_SYNC";
    public static final String PARAM_PIN = "PIN";
    public static final String PARAM_NEW_PIN = "NEW_PIN";
    public static final String PARAM_NEW_MDN = "newMdn";
    public static final String PARAM_SMS_ORIGINATOR = "smsOriginator";
    public static final String PARAM_SMS_PAYLOAD = "smsPayload";
    public static final String PARAM_SYNC_DATACLASSES = "SYNC_DATACLASSES";
    public static final String PARAM_SYNC_INITIATOR = "syncInitiator";
    /**
     * DataclassConfigHandler reads this property as an encoded schedule rule string.
     */
    public static final String PARAM_SYNC_SCHEDULE_RULE = "syncScheduleRule";
    public static final String PARAM_SYNC_PROGRESS_LISTENER = "syncProgressListener";
    public static final String PARAM_OPERATION_RETRY = "retryEnabled";
    public static final String PARAM_OPERATION_TRIGGER = "OP_TRIGGER";
    public static final String PARAM_ALLOW_PIN_REQUEST = "ALLOW_PIN_REQUEST";
    /**
     * A Boolean object rather than a primitive, so it can be stored directly as an event property
     * value.
     */
    public static final Boolean DEFAULT_ALLOW_PIN_REQUEST = Boolean.TRUE;

    public static final String CHECK_ACCOUNT_RESULT = "checkAccountResult";
}
