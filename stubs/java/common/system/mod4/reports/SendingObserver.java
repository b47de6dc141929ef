// Stand-in for the unit's shared service framework (common.system.mod4): told about each report
// a ReportSender has published.
package common.system.mod4.reports;

import pubsub.PubSubTopic;

/**
 * Called by ReportSender right after a report was published.
 */
public interface SendingObserver {

    void onReportSent(PubSubTopic topic, Object input, Object report);
}
