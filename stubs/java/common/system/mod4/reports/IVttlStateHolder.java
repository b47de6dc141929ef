// Stand-in for the unit's shared service framework (common.system.mod4): the report topics that
// are enabled ("VTTL" state).
package common.system.mod4.reports;

import java.util.Set;

import pubsub.PubSubTopic;

/**
 * Reports are sent only on enabled topics.
 */
public interface IVttlStateHolder {

    Set<PubSubTopic> getEnabledPubSubTopics();
}
