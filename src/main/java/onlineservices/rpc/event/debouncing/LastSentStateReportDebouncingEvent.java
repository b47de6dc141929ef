/*
 * Singleton removable event whose getId returns the RPC last-sent-state-report debouncing id, so
 * every use shares one instance and one id.
 */
package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Debouncing event for the last sent state report.
 */
public enum LastSentStateReportDebouncingEvent implements RemovableEvent {
    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_LAST_SENT_STATE_REPORT_DEBOUNCING_EVENT_ID;
    }
}
