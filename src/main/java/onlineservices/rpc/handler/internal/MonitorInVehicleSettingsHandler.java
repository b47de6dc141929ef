/*
 * Collapses bursts of in-vehicle settings events into settings reports using two self-sent timer
 * events. Each settings event re-arms a debounce timeout through the SelfSender, and the first
 * event of a burst also schedules a removable fallback event. When the debounce timeout arrives,
 * the report is sent and the fallback is cancelled. If events keep coming so the debounce never
 * fires, the fallback sends a report and reschedules itself. The isDebouncingOngoing flag persists
 * across calls, so only one fallback is scheduled at a time.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.MonitorInVehicleSettingsEvent;
import onlineservices.rpc.event.debouncing.LastSentSettingsReportDebouncingEvent;
import onlineservices.rpc.event.debouncing.MonitorInVehicleSettingsDebouncingTimeoutEvent;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class MonitorInVehicleSettingsHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(MonitorInVehicleSettingsHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    /**
     * True from the first settings event of a burst until the debounce timeout is handled. The
     * fallback path leaves it true, so later events in the same burst do not schedule a second
     * fallback.
     */
    private boolean isDebouncingOngoing = false;

    public MonitorInVehicleSettingsHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle extras, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in MonitorInVehicleSettingsHandler.");
        if (event instanceof MonitorInVehicleSettingsEvent) {
            LOG.info("Event is instance of " + MonitorInVehicleSettingsEvent.class.getSimpleName() + ", sending MonitorInVehicleSettingsDebouncingTimeoutEvent.");
            mSelfSender.sendDebounced(MonitorInVehicleSettingsDebouncingTimeoutEvent.INSTANCE, RpcConstants.MONITOR_SET_SETTINGS_DEBOUNCING_TIMEOUT);
            // Example: three settings events close together re-arm the debounce three times, but
            // only the first schedules the fallback, because the flag is set right after.
            if (isDebouncingOngoing == false) {
                LOG.info("Debouncing is not ongoing, sending LastSentSettingsReportDebouncingEvent");
                mSelfSender.sendRemovableEvent(LastSentSettingsReportDebouncingEvent.INSTANCE, RpcConstants.MONITOR_SET_SETTINGS_LAST_REPORT_SENT_TIMEOUT);
                isDebouncingOngoing = true;
            }
        } else if (event instanceof MonitorInVehicleSettingsDebouncingTimeoutEvent) {
            LOG.info("Event is instance of " + MonitorInVehicleSettingsDebouncingTimeoutEvent.class.getSimpleName());
            sendReport(climatizationStateData);
            isDebouncingOngoing = false;
            // Cancelling the pending fallback stops it from sending a second report for a burst
            // that has already been reported.
            mSelfSender.removeEvent(LastSentSettingsReportDebouncingEvent.INSTANCE);
        } else if (event instanceof LastSentSettingsReportDebouncingEvent) {
            LOG.info("Event is instance of " + LastSentSettingsReportDebouncingEvent.class.getSimpleName());
            sendReport(climatizationStateData);
            // Rescheduling itself means a report goes out at each fallback interval for as long as
            // the debounce timeout keeps being pushed back.
            mSelfSender.sendRemovableEvent(LastSentSettingsReportDebouncingEvent.INSTANCE, RpcConstants.MONITOR_SET_SETTINGS_LAST_REPORT_SENT_TIMEOUT);
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of " + MonitorInVehicleSettingsEvent.class.getSimpleName() +
                    ", " + MonitorInVehicleSettingsDebouncingTimeoutEvent.class.getSimpleName() + " or " + LastSentSettingsReportDebouncingEvent.class.getSimpleName() + ".");
        }
    }

    private void sendReport(ClimatizationStateData climatizationStateData) {
        LOG.info("Attempting to send settings report.");
        mReportsSendingFacade.sendSettingsReports(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }
}
