// Stand-in for the unit's shared service framework (common.system.mod4): holds the set of
// enabled report topics.
package common.system.mod4.reports;

import java.util.HashSet;
import java.util.Set;

import pubsub.PubSubTopic;

/**
 * Holds the given set itself, not a copy; callers edit it in place through the getter.
 */
public class VttlStateHolder implements IVttlStateHolder {

    private Set<PubSubTopic> mEnabledPubSubTopics = new HashSet<>();

    @Override
    public Set<PubSubTopic> getEnabledPubSubTopics() {
        return mEnabledPubSubTopics;
    }

    public void setEnabledPubSubTopics(Set<PubSubTopic> enabledPubSubTopics) {
        mEnabledPubSubTopics = enabledPubSubTopics;
    }

    @Override
    public String toString() {
        return "VttlStateHolder{enabledPubSubTopics=" + mEnabledPubSubTopics + "}";
    }
}
