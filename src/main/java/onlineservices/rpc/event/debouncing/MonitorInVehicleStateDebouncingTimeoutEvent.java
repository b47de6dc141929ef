package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Event triggering an action on a debounce timeout for in-vehicle state monitoring.
 */
public enum MonitorInVehicleStateDebouncingTimeoutEvent implements RemovableEvent {
    /**
     * Single constant, so every send of this event carries the same id below.
     */
    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_MONITOR_INVEHICLE_STATE_DEBOUNCING_TIMEOUT_EVENT_ID;
    }
}
