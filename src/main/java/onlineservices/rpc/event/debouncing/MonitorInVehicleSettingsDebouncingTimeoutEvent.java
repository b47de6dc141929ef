package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Event triggering an action on a debounce timeout for in-vehicle settings monitoring.
 */
public enum MonitorInVehicleSettingsDebouncingTimeoutEvent implements RemovableEvent {
    INSTANCE;

    /**
     * Fixed id for this event type, returned unchanged for every send of INSTANCE.
     */
    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_MONITOR_INVEHICLE_SETTINGS_DEBOUNCING_TIMEOUT_EVENT_ID;
    }
}
