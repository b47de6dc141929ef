/*
 * Keeps the enabled-topic record in the shared climatization data in step with topic state
 * changes, and sends a report for each topic that has just become enabled. A change event arrives
 * as a map from topic to state. It is compared with the enabled set held by the data's state
 * holder, that set is updated, and the newly enabled topics go to sendReport. Reports are looked
 * up in a fixed table from topic to facade call, and all of them use SEND_ALWAYS.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import coreservices.configuration.PubSubTopicState;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;

public class PubSubTopicStateChangeHandler implements EventHandler<ClimatizationStateData> {

    private Logger LOG = LoggerUtil.getLogger(PubSubTopicStateChangeHandler.class);

    /**
     * Maps each topic to its report sender; a topic missing from this table produces no report.
     */
    private final Map<PubSubTopic, Consumer<ClimatizationStateData>> mSenders;
    private final ReportsSendingFacade mReportsSendingFacade;

    public PubSubTopicStateChangeHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
        mSenders = new HashMap<>();
        mSenders.put(PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT, (s) -> mReportsSendingFacade.sendSettingsReports(s, SendMode.SEND_ALWAYS));
        mSenders.put(PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT, (s) -> mReportsSendingFacade.sendStateReport(s, SendMode.SEND_ALWAYS));
        mSenders.put(PubSubTopic.RemotePreTripClimatisation.Cloud.TEMPERATURE_REPORT, (s) -> mReportsSendingFacade.sendTemperatureReport(s, SendMode.SEND_ALWAYS));
        mSenders.put(PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT, (s) -> mReportsSendingFacade.sendWindowHeatingReport(s, SendMode.SEND_ALWAYS));
    }

    @Override
    public void handle(Object event, Bundle extras, ClimatizationStateData stateData) {
        LOG.info("Processing the event in PubSubTopicStateChangeHandler.");
        if (event instanceof Map) {
            LOG.info("PubSubTopicState changed, received :" + event.getClass().getSimpleName());
            Map<PubSubTopic, PubSubTopicState> message = (Map<PubSubTopic, PubSubTopicState>) event;
            Set<PubSubTopic> oldEnabledPubSubTopics = stateData.getVttlStateHolder().getEnabledPubSubTopics();

            // Built before the set is updated, so it holds only topics absent from the old set.
            // Example: old {SETTINGS_REPORT} and message {SETTINGS_REPORT enabled, STATE_REPORT
            // enabled, TEMPERATURE_REPORT disabled} give {STATE_REPORT} here and
            // {TEMPERATURE_REPORT} as disabled. The set becomes {SETTINGS_REPORT, STATE_REPORT},
            // and one state report is sent.
            Set<PubSubTopic> switchedToEnabledPubSubTopics = message.entrySet().stream()
                    .filter(e -> e.getValue().isEnabled())
                    .filter(e -> !oldEnabledPubSubTopics.contains(e.getKey()))
                    .map(Map.Entry::getKey).collect(Collectors.toSet());

            Set<PubSubTopic> disabledPubSubTopics = message.entrySet().stream()
                    .filter(e -> !e.getValue().isEnabled())
                    .map(Map.Entry::getKey).collect(Collectors.toSet());

            oldEnabledPubSubTopics.addAll(switchedToEnabledPubSubTopics);
            oldEnabledPubSubTopics.removeAll(disabledPubSubTopics);

            // A topic that was already enabled gets no new report; only the off-to-on switch
            // triggers one.
            switchedToEnabledPubSubTopics.forEach(pubSubTopic -> sendReport(pubSubTopic, stateData));


        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of " + Map.class.getSimpleName() + ".");
        }
    }

    private void sendReport(PubSubTopic pubSubTopic, ClimatizationStateData stateData) {
        // A topic with no table entry gives an empty Optional and is skipped without the log line.
        Optional.ofNullable(mSenders.get(pubSubTopic))
                .ifPresent(s -> {
                    LOG.info("Sending report for " + pubSubTopic);
                    s.accept(stateData);
                });
    }
}
