package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Event related to the last clamp 15 report sent to cloud, used for debouncing.
 */
public enum Clamp15LastReportSentEvent implements RemovableEvent {
    INSTANCE;

    /**
     * Fixed id for this event type; every use of INSTANCE reports this same id.
     */
    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_CLAMP_15_LAST_REPORT_SENT_EVENT_ID;
    }
}
