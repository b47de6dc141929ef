// Stand-in for the unit's shared service framework (common.system.mod4): the handler a
// dispatcher calls for one topic, event class or topic-state change.
package common.system.mod4.handler;

import mindroid.os.Bundle;

/**
 * Handles one event on the dispatcher's looper thread.
 *
 * @param <T> the dispatcher's state data
 */
public interface EventHandler<T> {

    /**
     * @param event     the topic's value or the event object itself
     * @param extras    the topic message's extras, or an empty Bundle
     * @param stateData the dispatcher's state data
     */
    void handle(Object event, Bundle extras, T stateData);
}
