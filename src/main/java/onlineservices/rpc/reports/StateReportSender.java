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

import domain.backend.proto.TTRPCCOClimaStateReportV2;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.reports.inputs.StateReportInput;

import pubsub.broker.MessageBroker;

/**
 * Sends the clima state report to a topic chosen from the state data. A sent report also advances
 * RPC initialization and clears the clima state error.
 */
public class StateReportSender {
    private static final Logger LOG = LoggerUtil.getLogger(StateReportSender.class);

    private final ReportSender<StateReportInput,
            TTRPCCOClimaStateReportV2> mReportSender;

    StateReportSender(final MessageBroker messageBroker,
                      final LastSentReports lastSentReports,
                      final UnacknowledgedReportCache unacknowledgedReportCache,
                      final SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder<StateReportInput, TTRPCCOClimaStateReportV2>()
                .setMessageBroker(messageBroker)
                .setReportMapper(StateReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    public TTRPCCOClimaStateReportV2 send(final ClimatizationStateData stateData, final SendMode sendMode) {
        LOG.info("Sending new Clima State Report " + TTRPCCOClimaStateReportV2.class.getSimpleName());

        // The acknowledgement id is generated for the topic chosen from the state data.
        final var pubSubTopic = PubSubTopicDispatcher.getTopicForStateReport(stateData);
        final var ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        final var stateReportInput = StateReportInput.buildFromStateData(stateData, ackMessageId);

        final IVttlStateHolder vttlStateHolder = stateData.getVttlStateHolder();

        final TTRPCCOClimaStateReportV2 report =
                mReportSender.sendAndReturn(stateReportInput, vttlStateHolder, pubSubTopic, sendMode);

        // On null nothing was sent, so the state data and the initialization job stay unchanged.
        if (report != null) {
            if (stateData.isProcessingRpcServiceInitialization()) {
                // The flag is set before tryFinishInitialization so this report counts toward
                // finishing.
                RpcInitializationJob rpcInitializationJob = (RpcInitializationJob) stateData.currentJob().get();
                rpcInitializationJob.setClimaStateReportSent(true);
                rpcInitializationJob.tryFinishInitialization(stateData);
            }
            stateData.cleanAfterSuccessfullySentStateReport();
        }
        return report;
    }
}
