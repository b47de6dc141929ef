// Stand-in for the unit's shared service framework (common.system.mod4): posts events back to
// the dispatcher's own looper thread.
package common.system.mod4.handler;

import common.system.mod4.mindroid.RemovableEvent;

import java.time.Duration;

/**
 * Sends events to the sender's own dispatcher. Every event is handled later, on the looper thread.
 */
public interface SelfSender {

    /** Queues the event behind the events already waiting. */
    void send(Object event);

    /** Queues the event ahead of every event already waiting. */
    void sendFirst(Object event);

    /** Queues the event once the delay has passed. */
    void sendDelayed(Object event, Duration delay);

    /** Queues the event once the delay has passed; removeEvent can take it back before that. */
    void sendRemovableEvent(RemovableEvent event, Duration delay);

    /** Drops the pending event with the same id, then sends this one after the delay. */
    void sendDebounced(RemovableEvent event, Duration delay);

    /** Drops every pending event with the same id. */
    void removeEvent(RemovableEvent event);
}
