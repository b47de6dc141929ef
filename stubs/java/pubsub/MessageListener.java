// Stand-in for the unit's pub/sub listener: what the message bus calls for each message on a
// subscribed topic.
package pubsub;

import mindroid.os.Bundle;

public interface MessageListener {

    /** Called on the publisher's thread; extras is never null. */
    void onMessage(PubSubTopic topic, Object value, Bundle extras);
}
