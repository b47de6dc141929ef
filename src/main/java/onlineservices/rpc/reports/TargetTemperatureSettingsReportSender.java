/*
 * Turns climatization state into a clima settings report and publishes it through a shared
 * report-sending pipeline. The constructor builds a ReportSender from the broker, the last-sent
 * and unacknowledged report caches, the observer factory and
 * TargetTemperatureSettingsReportGenerator, which maps the input to the protobuf message. Each
 * send picks a topic from the state, derives an acknowledgement message id for that topic, builds
 * the input and hands all of it to the pipeline. When a report comes back during RPC service
 * initialization, the current initialization job records that the settings report went out and
 * tries to finish.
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

import domain.backend.proto.TTRPCCOClimaSettingsReportV3;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.reports.inputs.TargetTemperatureSettingsReportInput;

import pubsub.broker.MessageBroker;

/**
 * Sends target temperature settings report message.
 * Report is sent to a specified topic for {@link ClimatizationStateData} argument.
 * Sending itself is handled by {@link MessageBroker}.
 */
public class TargetTemperatureSettingsReportSender {
    private static final Logger LOG = LoggerUtil.getLogger(TargetTemperatureSettingsReportSender.class);

    /**
     * Built once per instance and reused for every send, so the mapper, caches and observer
     * factory given to the constructor apply to all reports this sender produces.
     */
    private final ReportSender<TargetTemperatureSettingsReportInput,
            TTRPCCOClimaSettingsReportV3> mReportSender;

    TargetTemperatureSettingsReportSender(final MessageBroker messageBroker,
                                          final LastSentReports lastSentReports,
                                          final UnacknowledgedReportCache unacknowledgedReportCache,
                                          final SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder<TargetTemperatureSettingsReportInput, TTRPCCOClimaSettingsReportV3>()
                .setMessageBroker(messageBroker)
                .setReportMapper(TargetTemperatureSettingsReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    public TTRPCCOClimaSettingsReportV3 send(final ClimatizationStateData stateData, final SendMode sendMode){
        LOG.info("Sending new Clima Settings Report " + TTRPCCOClimaSettingsReportV3.class.getSimpleName());
        // The topic depends on the state data and also seeds the acknowledgement id, so both
        // values come from this single topic.
        final var pubSubTopic = PubSubTopicDispatcher.getTopicForSettingsReport(stateData);
        final var ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);
        final var targetTemperatureSettingsReportInput = TargetTemperatureSettingsReportInput.createFrom(stateData, ackMessageId);
        final IVttlStateHolder vttlStateHolder = stateData.getVttlStateHolder();

        final TTRPCCOClimaSettingsReportV3 report =
                mReportSender
                        .sendAndReturn(targetTemperatureSettingsReportInput, vttlStateHolder, pubSubTopic, sendMode);

        // A null result from the pipeline skips the initialization bookkeeping entirely.
        if(report != null) {
            if(stateData.isProcessingRpcServiceInitialization()) {
                // While initialization is processing, the current job is cast to
                // RpcInitializationJob, and any other job type would throw ClassCastException
                // here.
                RpcInitializationJob rpcInitializationJob = (RpcInitializationJob) stateData.currentJob().get();
                rpcInitializationJob.setSettingsReportSent(true);
                rpcInitializationJob.tryFinishInitialization(stateData);
            }
        }
        return report;
    }
}
