/*
 * Collects clima-mode and park-heater-error notifications into debounced state and error reports.
 * Each MonitoringClimaMode or MonitoringParkHeaterErrorReason event sets a pending flag and feeds
 * the debounce. The timeout event is passed to sendDebounced, and the first event of a cycle also
 * schedules a removable last-report event. When the timeout event arrives, the pending data are
 * reported and debouncing ends. While debouncing lasts, each last-report event sends reports and
 * reschedules itself, so a long burst still yields reports at that interval. The two pending flags
 * and isDebouncingOngoing are the state shared between calls.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.MonitoringClimaMode;
import onlineservices.rpc.event.MonitoringParkHeaterErrorReason;
import onlineservices.rpc.event.debouncing.LastSentStateReportDebouncingEvent;
import onlineservices.rpc.event.debouncing.MonitorInVehicleStateDebouncingTimeoutEvent;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class MonitorInVehicleClimatisationStateHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(MonitorInVehicleClimatisationStateHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    /**
     * True from the first new-data event until the debounce timeout event; it decides whether a
     * last-report event sends reports or is dropped.
     */
    private boolean isDebouncingOngoing = false;

    /**
     * Pending flags are set by the matching monitoring events and cleared in sendReports once the
     * related report is sent; they choose which reports a flush sends.
     */
    private boolean mNewParkHeaterErrorReason;
    private boolean mNewClimaMode;


    public MonitorInVehicleClimatisationStateHandler(final ReportsSendingFacade reportsSendingFacade, final SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }


    @Override
    public void handle(final Object event, final Bundle bundle, final ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in MonitorInVehicleClimatisationStateHandler. event: " + event);

        if (event instanceof MonitoringClimaMode) {
            mNewClimaMode = true;
            LOG.debug("Received event of " + MonitoringClimaMode.class.getSimpleName());
            handleNewDataEvent();

        }
        else if (event instanceof MonitoringParkHeaterErrorReason) {
            mNewParkHeaterErrorReason = true;
            LOG.debug("Received event of " + MonitoringParkHeaterErrorReason.class.getSimpleName());
            handleNewDataEvent();

        }
        else if (event instanceof MonitorInVehicleStateDebouncingTimeoutEvent) {
            LOG.info("Received event of " + MonitorInVehicleStateDebouncingTimeoutEvent.class.getSimpleName());
            sendReports(climatizationStateData);
            // Ending debouncing and removing the last-report event here lets the next new-data
            // event start a fresh cycle with a new last-report schedule.
            isDebouncingOngoing = false;
            mSelfSender.removeEvent(LastSentStateReportDebouncingEvent.INSTANCE);
        }
        else if (event instanceof LastSentStateReportDebouncingEvent) {
            if (isDebouncingOngoing) {
                LOG.info("Received event of " + LastSentStateReportDebouncingEvent.class.getSimpleName());
                sendReports(climatizationStateData);
                // Rescheduling keeps reports going out periodically while new data keep postponing
                // the debounce timeout.
                mSelfSender.
                        sendRemovableEvent(LastSentStateReportDebouncingEvent.INSTANCE, RpcConstants.IN_VEHICLE_CLIMATISATION_STATE_LAST_REPORT_SENT_TIMEOUT);
            } else {
                LOG.info("Received event of " + LastSentStateReportDebouncingEvent.class.getSimpleName() + " ignored because debouncing is over");
                // A last-report event that outlives the debounce is removed so it cannot fire
                // again.
                mSelfSender.removeEvent(LastSentStateReportDebouncingEvent.INSTANCE);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of " +
                    MonitoringClimaMode.class.getSimpleName() + ", " + MonitorInVehicleStateDebouncingTimeoutEvent.class.getSimpleName()
                    + " or " + LastSentStateReportDebouncingEvent.class.getSimpleName() + ".");
        }
    }


    private void handleNewDataEvent() {
        // Every new-data event goes through sendDebounced, while only the first one of a cycle
        // schedules the last-report event.
        mSelfSender.sendDebounced(MonitorInVehicleStateDebouncingTimeoutEvent.INSTANCE, RpcConstants.IN_VEHICLE_CLIMATISATION_STATE_DEBOUNCING_TIMEOUT);

        if (!isDebouncingOngoing) {
            isDebouncingOngoing = true;
            mSelfSender.sendRemovableEvent(LastSentStateReportDebouncingEvent.INSTANCE, RpcConstants.IN_VEHICLE_CLIMATISATION_STATE_LAST_REPORT_SENT_TIMEOUT);
            LOG.debug("Debouncing was started.");
        } else {
            LOG.debug("Debouncing is ongoing.");
        }
    }


    private void sendReports(final ClimatizationStateData climatizationStateData) {
        // Normalises the live state first: a reason of 0 clears both the stored reason and the
        // clima error, and any other value is mapped to a clima error. The returned reason is the
        // object read before that change.
        StatefulUInt8 errorReason = updateParkHeaterStatusBeforeSendingStateReport(climatizationStateData);
        // Reports are built from this copy, which is taken after the live state was normalised.
        ClimatizationStateData stateData = climatizationStateData.copyForMonitoringReports();

        if (mNewParkHeaterErrorReason) {
            // Error reports go out only for a non-null, nonzero reason; for example, a value of 0
            // sends only the state report.
            if ((errorReason != null) && (errorReason.getValue() != 0)) {
                mReportsSendingFacade.sendMultipleErrorReports(stateData, errorReason.getValue());
            }
            mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            mNewParkHeaterErrorReason = false;
        }

        if (mNewClimaMode) {
            // Applies the same normalisation to the copy before the clima-mode state report. With
            // both flags set, two state reports are requested, each with SEND_IF_NOT_DUPLICATED.
            updateParkHeaterStatusBeforeSendingStateReport(stateData);
            mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            mNewClimaMode = false;
        }

    }


    /**
     * Returns null and leaves the data untouched when no reason is stored.
     */
    private StatefulUInt8 updateParkHeaterStatusBeforeSendingStateReport(final ClimatizationStateData stateData) {
        StatefulUInt8 errorReason = stateData.getParkHeaterErrorReason();
        if (errorReason != null) {
            updateStateDataByParkHeaterErrorReason(stateData, errorReason);
        }
        return errorReason;
    }


    private void updateStateDataByParkHeaterErrorReason(final ClimatizationStateData stateData, final StatefulUInt8 errorReason) {
        if (errorReason.getValue() == 0) {
            stateData.setParkHeaterErrorReason(null);
            stateData.setClimaStateError(null);
        } else {
            stateData.setParkHeaterErrorReason(errorReason);
            stateData.setClimaStateError(RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(errorReason.getValue()));
        }
    }

}
