// Stand-in for the unit's shared service framework (common.system.mod4): assembles a
// ReportSender.
package common.system.mod4.reports;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;

import java.util.function.Function;

import pubsub.broker.MessageBroker;

/**
 * Every sender gets an observer from the sending observer factory set here.
 *
 * @param <I> the report input
 * @param <R> the report published
 */
public class ReportSenderBuilder<I, R> {

    private MessageBroker mMessageBroker;
    private Function<I, R> mReportMapper;
    private LastSentReports mLastSentReports;
    private SendingObserverFactory mSendingObserverFactory;

    public ReportSenderBuilder<I, R> setMessageBroker(MessageBroker messageBroker) {
        mMessageBroker = messageBroker;
        return this;
    }

    public ReportSenderBuilder<I, R> setReportMapper(Function<I, R> reportMapper) {
        mReportMapper = reportMapper;
        return this;
    }

    public ReportSenderBuilder<I, R> setLastSentReportsCache(LastSentReports lastSentReports) {
        mLastSentReports = lastSentReports;
        return this;
    }

    /**
     * The reports go to the cache held by the sending observer factory, so this one is not kept.
     */
    public ReportSenderBuilder<I, R> setUnacknowledgedReportCache(UnacknowledgedReportCache unacknowledgedReportCache) {
        return this;
    }

    public ReportSenderBuilder<I, R> setSendingObserverFactory(SendingObserverFactory sendingObserverFactory) {
        mSendingObserverFactory = sendingObserverFactory;
        return this;
    }

    public ReportSender<I, R> build() {
        return new ReportSender<>(mMessageBroker, mReportMapper, mLastSentReports, mSendingObserverFactory.create());
    }
}
