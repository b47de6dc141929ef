// Stand-in for the unit's shared service framework (common.system.mod4): publishes a report
// again while its acknowledgement does not come.
package common.system.mod4.acknowledgement;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import java.time.Duration;

import mindroid.os.Bundle;

import pubsub.broker.MessageBroker;

/**
 * Each new report is checked ACKNOWLEDGEMENT_TIMEOUT after it was sent: still unacknowledged,
 * it is published again on the same topic, at most MAX_RESENDS times; then it is dropped.
 *
 * @param <T> the dispatcher's state data
 */
public class UnacknowledgedReportHandler<T extends CloudJobData>
        implements EventHandler<T>, UnacknowledgedReportCache.NewReportObserver {

    public static final Duration ACKNOWLEDGEMENT_TIMEOUT = Duration.ofSeconds(20);
    public static final int MAX_RESENDS = 3;

    private static final Logger LOG = Logger.getLogger(UnacknowledgedReportHandler.class, "MOD4");

    private final UnacknowledgedReportCache mCache;
    private final SelfSender mSelfSender;
    private final MessageBroker mMessageBroker;

    public UnacknowledgedReportHandler(UnacknowledgedReportCache cache, SelfSender selfSender,
                                       MessageBroker messageBroker) {
        mCache = cache;
        mSelfSender = selfSender;
        mMessageBroker = messageBroker;
    }

    @Override
    public void onNewReport(UnacknowledgedReport report) {
        mSelfSender.sendDelayed(report, ACKNOWLEDGEMENT_TIMEOUT);
    }

    @Override
    public void handle(Object event, Bundle extras, T stateData) {
        if (!(event instanceof UnacknowledgedReport)) {
            LOG.warn("Expected an " + UnacknowledgedReport.class.getSimpleName() + ", got " + event);
            return;
        }
        UnacknowledgedReport report = mCache.get(((UnacknowledgedReport) event).getMessageId());
        if (report == null) {
            return;
        }
        if (report.getResendCount() >= MAX_RESENDS) {
            mCache.remove(report.getMessageId());
            LOG.warn("No acknowledgement for " + report + ", giving up.");
            return;
        }
        report.incrementResendCount();
        LOG.info("No acknowledgement yet, publishing again: " + report);
        mMessageBroker.publish(report.getTopic(), report.getReport());
        mSelfSender.sendDelayed(report, ACKNOWLEDGEMENT_TIMEOUT);
    }
}
