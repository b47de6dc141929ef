// Stand-in for the unit's configuration service client: every instance reads one store per
// process, in which each topic is enabled until it is switched off.
package coreservices.configuration;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import pubsub.PubSubTopic;

public class ConfigurationManager {

    /** A listener with the topics it asked about. */
    private static final class Registration {
        final PubSubTopicStateListener mListener;
        final Set<PubSubTopic> mTopics;

        Registration(PubSubTopicStateListener listener, Set<PubSubTopic> topics) {
            mListener = listener;
            mTopics = topics;
        }
    }

    private static final Map<PubSubTopic, PubSubTopicState> sStates = new ConcurrentHashMap<>();
    private static final List<Registration> sRegistrations = new CopyOnWriteArrayList<>();

    public PubSubTopicState getState(PubSubTopic topic) {
        return sStates.getOrDefault(topic, PubSubTopicState.ENABLED);
    }

    /** The listener hears about state changes of the given topics. */
    public void addStateListener(PubSubTopicStateListener listener, Set<PubSubTopic> topics) {
        sRegistrations.add(new Registration(listener, new HashSet<>(topics)));
    }

    /**
     * Switches a topic on or off. When its state changes, each listener registered for the topic
     * is called on this thread with a one-entry map.
     */
    public void setState(PubSubTopic topic, boolean enabled) {
        PubSubTopicState newState = enabled ? PubSubTopicState.ENABLED : PubSubTopicState.DISABLED;
        PubSubTopicState oldState = sStates.put(topic, newState);
        if ((oldState == null ? PubSubTopicState.ENABLED : oldState) == newState) {
            return;
        }
        Map<PubSubTopic, PubSubTopicState> changed = Collections.singletonMap(topic, newState);
        for (Registration registration : sRegistrations) {
            if (registration.mTopics.contains(topic)) {
                registration.mListener.onStateChanged(changed);
            }
        }
    }

    /** Every topic enabled again and no listeners, as in a freshly started process. */
    public static void reset() {
        sStates.clear();
        sRegistrations.clear();
    }
}
