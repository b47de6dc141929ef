/*
 * Publishes window heating state reports built from climatization state through a ReportSender
 * that uses WindowHeatingStateReportGenerator as its mapper, together with the shared broker,
 * caches and observer factory. The one-argument send defaults to SEND_IF_NOT_DUPLICATED. The topic
 * comes from the state data and seeds the acknowledgement id that the report carries. After a
 * non-null report, initialization progress is recorded if RPC initialization is running, and the
 * state data is then cleaned in every such case.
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

import domain.backend.proto.TTRPCCOWindowHeatingStateReportV2;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.reports.inputs.WindowHeatingStateReportInput;

import pubsub.broker.MessageBroker;

public class WindowHeatingStateReportSender {
    private static final Logger LOG = LoggerUtil.getLogger(WindowHeatingStateReportSender.class);

    private final ReportSender<WindowHeatingStateReportInput,
            TTRPCCOWindowHeatingStateReportV2> mReportSender;

    WindowHeatingStateReportSender(final MessageBroker messageBroker,
                                          final LastSentReports lastSentReports,
                                          final UnacknowledgedReportCache unacknowledgedReportCache,
                                          final SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder<WindowHeatingStateReportInput, TTRPCCOWindowHeatingStateReportV2>()
                .setMessageBroker(messageBroker)
                .setReportMapper(WindowHeatingStateReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    /**
     * This is the default entry point; callers that need another mode use the two-argument
     * overload.
     */
    public TTRPCCOWindowHeatingStateReportV2 send(final ClimatizationStateData stateData){
        return send(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }

    public TTRPCCOWindowHeatingStateReportV2 send(final ClimatizationStateData stateData, final SendMode sendMode){
        LOG.info("Sending new Window Heating State Report " + TTRPCCOWindowHeatingStateReportV2.class.getSimpleName());

        final var pubSubTopic = PubSubTopicDispatcher.getTopicForWindowReport(stateData);
        final var ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        final var windowHeatingStateReportInput =
                WindowHeatingStateReportInput.buildFromStateData(stateData, ackMessageId);

        final IVttlStateHolder vttlStateHolder = stateData.getVttlStateHolder();

        final TTRPCCOWindowHeatingStateReportV2 report =
                mReportSender
                        .sendAndReturn(windowHeatingStateReportInput, vttlStateHolder, pubSubTopic, sendMode);

        // Everything inside this block runs only when the pipeline returned a report, so a null
        // result leaves both the initialization job and the state data untouched.
        if(report != null) {
            if(stateData.isProcessingRpcServiceInitialization()) {
                // This assumes the current job is an RpcInitializationJob while initialization is
                // processing, and another job type would throw ClassCastException.
                RpcInitializationJob rpcInitializationJob = (RpcInitializationJob) stateData.currentJob().get();
                rpcInitializationJob.setWindowHeatingStateReportSent(true);
                // The window report is marked as sent before this call so the job sees it when it
                // checks whether initialization can finish.
                rpcInitializationJob.tryFinishInitialization(stateData);
            }
            // Runs after the initialization bookkeeping, whether or not initialization is in
            // progress.
            stateData.cleanAfterSuccessfullySentWindowHeatingStateReport();
        }
        return report;
    }
}
