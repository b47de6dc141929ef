package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Event triggering a sending cloud report action on a report send timeout for window heating.
 */
public enum WindowHeatingReportSendTimeout implements RemovableEvent {
    INSTANCE;

    /**
     * Fixed id for this event type, returned unchanged for every send of INSTANCE.
     */
    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_WINDOW_HEATING_REPORT_SENT_TIMEOUT_EVENT_ID;
    }
}
