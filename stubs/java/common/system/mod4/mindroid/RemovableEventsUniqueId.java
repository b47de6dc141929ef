// Stand-in for the unit's shared service framework (common.system.mod4): the ids of the
// removable events, one per event kind.
package common.system.mod4.mindroid;

/**
 * Unique ids of removable events; HandlerSelfSender derives each message's "what" from them.
 */
public enum RemovableEventsUniqueId {
    RPC_CLAMP_15_DEBOUNCING_TIMEOUT_EVENT_ID,
    RPC_CLAMP_15_LAST_REPORT_SENT_EVENT_ID,
    RPC_LAST_SENT_SETTINGS_REPORT_DEBOUNCING_EVENT_ID,
    RPC_LAST_SENT_STATE_REPORT_DEBOUNCING_EVENT_ID,
    RPC_MONITOR_INVEHICLE_SETTINGS_DEBOUNCING_TIMEOUT_EVENT_ID,
    RPC_MONITOR_INVEHICLE_STATE_DEBOUNCING_TIMEOUT_EVENT_ID,
    RPC_WINDOW_HEATING_DEBOUNCING_TIMEOUT_EVENT_ID,
    RPC_WINDOW_HEATING_REPORT_SENT_TIMEOUT_EVENT_ID
}
