// Stand-in for the unit's shared service framework (common.system.mod4): the input of the last
// report sent on each topic.
package common.system.mod4.reports;

import java.util.HashMap;
import java.util.Map;

import pubsub.PubSubTopic;

/**
 * Used to skip a report whose input equals the last one sent on the same topic.
 */
public class LastSentReports {

    private final Map<PubSubTopic, Object> mLastInputs = new HashMap<>();

    /** The input of the last report sent on the topic, or null. */
    public Object get(PubSubTopic topic) {
        return mLastInputs.get(topic);
    }

    public void put(PubSubTopic topic, Object input) {
        mLastInputs.put(topic, input);
    }
}
