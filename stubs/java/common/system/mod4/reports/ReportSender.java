// Stand-in for the unit's shared service framework (common.system.mod4): maps a report input to
// its report and publishes it, unless the topic is disabled or the input repeats the last one.
package common.system.mod4.reports;

import common.system.mod4.logger.Logger;

import java.util.function.Function;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Built by ReportSenderBuilder.
 *
 * @param <I> the report input, compared with equals to find duplicates
 * @param <R> the report published
 */
public class ReportSender<I, R> {

    private static final Logger LOG = Logger.getLogger(ReportSender.class, "MOD4");

    private final MessageBroker mMessageBroker;
    private final Function<I, R> mReportMapper;
    private final LastSentReports mLastSentReports;
    private final SendingObserver mSendingObserver;

    ReportSender(MessageBroker messageBroker, Function<I, R> reportMapper, LastSentReports lastSentReports,
                 SendingObserver sendingObserver) {
        mMessageBroker = messageBroker;
        mReportMapper = reportMapper;
        mLastSentReports = lastSentReports;
        mSendingObserver = sendingObserver;
    }

    /**
     * @return the report published, or null when nothing was sent: the topic is not enabled, or
     *         the mode is SEND_IF_NOT_DUPLICATED and the input equals the last one sent there
     */
    public R sendAndReturn(I input, IVttlStateHolder vttlStateHolder, PubSubTopic topic, SendMode sendMode) {
        if (!vttlStateHolder.getEnabledPubSubTopics().contains(topic)) {
            LOG.info("Topic " + topic + " is not enabled, report not sent.");
            return null;
        }
        if (sendMode == SendMode.SEND_IF_NOT_DUPLICATED && input.equals(mLastSentReports.get(topic))) {
            LOG.info("Report on " + topic + " repeats the last one sent, not sent.");
            return null;
        }
        R report = mReportMapper.apply(input);
        mMessageBroker.publish(topic, report);
        mSendingObserver.onReportSent(topic, input, report);
        return report;
    }
}
