package onlineservices.rpc.event.debouncing;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Event triggering an action on a debounce timeout for window heating.
 */
public enum WindowHeatingDebouncingTimeout implements RemovableEvent {
    /**
     * Single constant, so every send of this event carries the same id from getId.
     */
    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RemovableEventsUniqueId.RPC_WINDOW_HEATING_DEBOUNCING_TIMEOUT_EVENT_ID;
    }
}
