/*
 * Sends the error report through a generic report sender built for the error report input and the
 * V2 error report. send chooses the topic from the job recorded in the state data and generates an
 * acknowledgement id for that topic. It builds the input from the state data's transaction id and
 * the given code, then hands the input, the vttl state holder, the topic and the send mode to the
 * report sender.
 */
package onlineservices.rpc.reports;

import common.system.mod4.acknowledgement.AcknowledgementMessageIdGenerator;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.IVttlStateHolder;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.ReportSender;
import common.system.mod4.reports.ReportSenderBuilder;
import common.system.mod4.reports.SendMode;
import common.system.mod4.reports.SendingObserverFactory;

import domain.backend.proto.TTRPCCOErrorReportV2;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.inputs.ErrorReportInput;

import pubsub.broker.MessageBroker;

/**
 * Sends the error report to a topic chosen from the state data. Error reports are never
 * deduplicated.
 */
public class ErrorReportSender {
    private static final Logger LOG = LoggerUtil.getLogger(ErrorReportSender.class);

    /**
     * Built once in the constructor and reused for every error report this sender publishes.
     */
    private final ReportSender<ErrorReportInput,
            TTRPCCOErrorReportV2> mReportSender;

    /**
     * Package-private, so only classes in the reports package, such as ReportsSendingFacade,
     * create it with the shared broker, caches and observer factory.
     */
    ErrorReportSender(final MessageBroker messageBroker,
                      final LastSentReports lastSentReports,
                      final UnacknowledgedReportCache unacknowledgedReportCache,
                      final SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder<ErrorReportInput, TTRPCCOErrorReportV2>()
                .setMessageBroker(messageBroker)
                .setReportMapper(ErrorReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    /**
     * Always sends with SendMode.SEND_ALWAYS; returns null only when the topic is not enabled.
     */
    public TTRPCCOErrorReportV2 send(final ClimatizationStateData stateData, final ErrorCode errorCode) {
        LOG.info("Sending new Error Report " + TTRPCCOErrorReportV2.class.getSimpleName()
                + " with error code " + errorCode);

        // The topic is chosen first because the acknowledgement id is generated for that same
        // topic.
        final var pubSubTopic = PubSubTopicDispatcher.getTopicForErrorReport(stateData);
        final var ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        final var errorReportInput = ErrorReportInput.build(stateData, errorCode, ackMessageId);

        final IVttlStateHolder vttlStateHolder = stateData.getVttlStateHolder();
        // The result of sendAndReturn is passed straight back to the caller.
        return mReportSender.sendAndReturn(errorReportInput, vttlStateHolder, pubSubTopic, SendMode.SEND_ALWAYS);
    }
}
