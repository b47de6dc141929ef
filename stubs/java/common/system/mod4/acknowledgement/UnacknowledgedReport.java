// Stand-in for the unit's shared service framework (common.system.mod4): a published report
// that waits for its acknowledgement; also the event that checks on it.
package common.system.mod4.acknowledgement;

import pubsub.PubSubTopic;

/**
 * A report, the topic it went to and how often it was published again.
 */
public class UnacknowledgedReport {

    private final String mMessageId;
    private final PubSubTopic mTopic;
    private final Object mReport;
    private int mResendCount;

    public UnacknowledgedReport(String messageId, PubSubTopic topic, Object report) {
        mMessageId = messageId;
        mTopic = topic;
        mReport = report;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public PubSubTopic getTopic() {
        return mTopic;
    }

    public Object getReport() {
        return mReport;
    }

    /** How often the report was published again for want of an acknowledgement. */
    public int getResendCount() {
        return mResendCount;
    }

    public void incrementResendCount() {
        mResendCount++;
    }

    @Override
    public String toString() {
        return "UnacknowledgedReport{messageId=" + mMessageId + ", topic=" + mTopic
                + ", resendCount=" + mResendCount + "}";
    }
}
