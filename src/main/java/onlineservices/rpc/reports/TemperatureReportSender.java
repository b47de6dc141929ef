/*
 * Publishes temperature reports by building input from climatization state and passing it to a
 * ReportSender that uses TemperatureReportGenerator as its mapper, together with the shared
 * broker, caches and observer factory. The one-argument send defaults to SEND_IF_NOT_DUPLICATED
 * and delegates to the two-argument form. Unlike the settings and window senders, this sender's
 * topic does not depend on the state data. The report returned by the pipeline, possibly null,
 * goes straight back to the caller without further state changes.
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

import domain.backend.proto.TTRPCCOTemperatureReportV2;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.inputs.TemperatureReportInput;

import pubsub.broker.MessageBroker;

/**
 * Sends temperature report message.
 * Report is sent to a specified topic for {@link ClimatizationStateData} argument.
 * Sending itself is handled by {@link MessageBroker}.
 */
public class TemperatureReportSender {
    private static final Logger LOG = LoggerUtil.getLogger(TemperatureReportSender.class);

    private final ReportSender<TemperatureReportInput,
            TTRPCCOTemperatureReportV2> mReportSender;

    TemperatureReportSender(final MessageBroker messageBroker,
                            final LastSentReports lastSentReports,
                            final UnacknowledgedReportCache unacknowledgedReportCache,
                            final SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder<TemperatureReportInput, TTRPCCOTemperatureReportV2>()
                .setMessageBroker(messageBroker)
                .setReportMapper(TemperatureReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    /**
     * This is the default entry point for callers with no preference; the duplicate check itself
     * is done by the ReportSender pipeline built in the constructor.
     */
    public TTRPCCOTemperatureReportV2 send(final ClimatizationStateData stateData){
        return send(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }

    public TTRPCCOTemperatureReportV2 send(final ClimatizationStateData stateData, final SendMode sendMode){
        LOG.info("Sending new Temperature Report " + TTRPCCOTemperatureReportV2.class.getSimpleName());
        final var pubSubTopic = PubSubTopicDispatcher.getTopicForTemperatureReport();
        // The acknowledgement id is derived from the topic before the input is built, because the
        // input carries it into the generated report's message id.
        final var ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        final var temperatureReportInput = TemperatureReportInput.buildFromStateData(stateData, ackMessageId);

        final IVttlStateHolder vttlStateHolder = stateData.getVttlStateHolder();
        return mReportSender.sendAndReturn(temperatureReportInput, vttlStateHolder, pubSubTopic, sendMode);
    }
}
