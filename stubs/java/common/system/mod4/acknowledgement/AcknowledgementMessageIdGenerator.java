// Stand-in for the unit's shared service framework (common.system.mod4): makes the message id a
// report is acknowledged by.
package common.system.mod4.acknowledgement;

import java.util.UUID;

import pubsub.PubSubTopic;

/**
 * Ids are the topic's name, a dash and a random UUID, so they are unique.
 */
public final class AcknowledgementMessageIdGenerator {

    private AcknowledgementMessageIdGenerator() {
    }

    public static String generateForTopic(PubSubTopic topic) {
        return topic.getName() + "-" + UUID.randomUUID();
    }
}
