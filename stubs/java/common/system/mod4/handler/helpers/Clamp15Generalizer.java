// Stand-in for the unit's shared service framework (common.system.mod4): what a clamp 15
// handler gives Clamp15Helper so the helper can debounce for it.
package common.system.mod4.handler.helpers;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.mindroid.RemovableEvent;

import java.time.Duration;

/**
 * @param <T> the dispatcher's state data
 */
public interface Clamp15Generalizer<T> {

    /** Whether the last event left debouncing going on. */
    boolean isDebouncingOngoing();

    /** Sent (debounced) after each clamp 15 change; when it arrives the change has settled. */
    RemovableEvent getDebouncingTimeoutEvent();

    /** Sent while debouncing goes on, so a report still goes out now and then. */
    RemovableEvent getLastReportSentEvent();

    Duration getDebouncingTimeout();

    Duration getLastReportSentTimeout();

    /** Sends whatever report the handler wants for the current clamp 15 change. */
    void sendReport(T stateData);

    SelfSender getSelfSender();
}
