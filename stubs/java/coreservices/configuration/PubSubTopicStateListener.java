// Stand-in for the unit's configuration service listener: told when topics are switched on or off.
package coreservices.configuration;

import java.util.Map;

import pubsub.PubSubTopic;

public interface PubSubTopicStateListener {

    /** Called on the thread that switched the state, with the topics whose state changed. */
    void onStateChanged(Map<PubSubTopic, PubSubTopicState> changed);
}
