// Stand-in for the unit's shared service framework (common.system.mod4): what the dispatcher's
// topic listener posts for one bus message.
package common.system.mod4.handler;

import mindroid.os.Bundle;

import pubsub.PubSubTopic;

/**
 * One message received on a subscribed topic, carried to the looper thread.
 */
final class TopicMessage {

    final PubSubTopic mTopic;
    final Object mValue;
    final Bundle mExtras;

    TopicMessage(PubSubTopic topic, Object value, Bundle extras) {
        mTopic = topic;
        mValue = value;
        mExtras = extras;
    }

    @Override
    public String toString() {
        return "TopicMessage{topic=" + mTopic + "}";
    }
}
