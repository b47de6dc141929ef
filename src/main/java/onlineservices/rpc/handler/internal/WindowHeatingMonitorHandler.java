/*
 * Decides when window heating reports go out. New values never send anything themselves but only
 * restart the self-sent timers, and each timer firing runs one evaluation that may send error
 * reports and then a window heating state report. A debouncing timeout marks the end of a burst,
 * cancelling both timers and clearing the started flag, while a report-send timeout keeps the flag
 * set and re-arms only itself.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.WindowHeatingMonitorNewValuesReceived;
import onlineservices.rpc.event.debouncing.WindowHeatingDebouncingTimeout;
import onlineservices.rpc.event.debouncing.WindowHeatingReportSendTimeout;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

/**
 * Debounces window heating reports with two self-sent timeouts. The debouncing timeout restarts on
 * every new value. The report-send timeout is started by the first new value after a quiet period and
 * re-armed after each firing, so continuous changes still get evaluated periodically.
 */
public class WindowHeatingMonitorHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(WindowHeatingMonitorHandler.class);
    private final SelfSender mSelfSender;
    private final ReportsSendingFacade mReportsSendingFacade;
    /**
     * Set while the report-send timeout is running, so further new values do not start another one.
     */
    private boolean mTimeoutsStarted;

    public WindowHeatingMonitorHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object eventType, Bundle eventData, ClimatizationStateData stateData) {
        LOG.info("Processing the event in WindowHeatingMonitorHandler.");
        if (eventType instanceof WindowHeatingReportSendTimeout) {
            LOG.info("Event is instance of " + WindowHeatingReportSendTimeout.class.getSimpleName());
            evaluate(stateData);
            // Re-arming after evaluation keeps the periodic report going while values keep
            // changing. The flag stays set, so new values do not start a second report-send
            // timeout.
            resetLastReportSendTimeout();
        } else if (eventType instanceof WindowHeatingDebouncingTimeout) {
            LOG.info("Event is instance of " + WindowHeatingDebouncingTimeout.class.getSimpleName());
            evaluate(stateData);
            // Cancelling both timers and clearing the flag lets the next new value start a fresh
            // cycle, including a new report-send timeout.
            disableTimeouts();
        } else if (eventType instanceof WindowHeatingMonitorNewValuesReceived) {
            LOG.info("Event is instance of " + WindowHeatingMonitorNewValuesReceived.class.getSimpleName());
            handleTimeouts();
        } else {
            LOG.warn("Event of a type " + eventType.getClass().getSimpleName() + "has been received " +
                "when expected instance of " +
                WindowHeatingReportSendTimeout.class.getSimpleName() + ", " +
                WindowHeatingDebouncingTimeout.class.getSimpleName() +
                " or " + WindowHeatingMonitorNewValuesReceived.class.getSimpleName() + ".");
        }

    }

    private void handleTimeouts() {
        LOG.info("Resetting timeouts.");
        // The pending debouncing timeout is removed before the new one is sent, so an older
        // pending one does not fire early.
        mSelfSender.removeEvent(WindowHeatingDebouncingTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(WindowHeatingDebouncingTimeout.INSTANCE, RpcConstants.WINDOW_HEATING_DEBOUNCING_TIMEOUT);
        // Only a value that arrives while the flag is clear starts the report-send timeout. Later
        // values leave it running, so it is not pushed back by every change.
        if (!mTimeoutsStarted) {
            mSelfSender.sendRemovableEvent(WindowHeatingReportSendTimeout.INSTANCE, RpcConstants.WINDOW_HEATING_LAST_REPORT_SENT_TIMEOUT);
            mTimeoutsStarted = true;
        }
    }

    private void evaluate(ClimatizationStateData stateData) {
        LOG.info("Checking which report should be send.");
        // The error check and the state check are independent, so one evaluation can send both,
        // with the error reports first.
        if (shouldSendErrorReport(stateData)) {
            sendErrorReports(stateData);
        }

        if (shouldSendStateReport(stateData)) {
            sendStateReport(stateData);
        }
    }

    private boolean shouldSendErrorReport(ClimatizationStateData stateData) {
        StatefulBool windowHeatingState = stateData.getAdditionalWindowHeatingCurrentState();
        // A null state counts as false, so errors are reported only while the window heating state
        // is present and true and an error reason exists.
        boolean isWindowHeatingStatePresentAndTrue =
            (null != windowHeatingState) && windowHeatingState.getValue();
        boolean isParkHeaterErrorReasonPresent = null != stateData.getParkHeaterErrorReason();

        LOG.info("isWindowHeatingStatePresentAndTrue: " + isWindowHeatingStatePresentAndTrue +
            ", isParkHeaterErrorReasonPresent: " + isParkHeaterErrorReasonPresent);

        return isWindowHeatingStatePresentAndTrue && isParkHeaterErrorReasonPresent;
    }

    private void sendErrorReports(ClimatizationStateData stateData) {
        StatefulUInt8 parkHeaterErrorReason = stateData.getParkHeaterErrorReason();

        // State 0 means the reason value is usable and is passed to sendMultipleErrorReports. Any
        // other state stores and sends the unknown error code instead.
        if (parkHeaterErrorReason.getState() == 0) {
            LOG.info("Sending multiple error reports, parkHeaterErrorReason's value is " +
                parkHeaterErrorReason.getValue());
            mReportsSendingFacade.sendMultipleErrorReports(stateData, parkHeaterErrorReason.getValue());
        } else {
            LOG.info("Sending single error report, parkHeaterErrorReason's state is not valid.");
            // The window heating error code is stored on the state data as well as sent in the
            // error report.
            stateData.setWindowHeatingErrorCode(ErrorCode.APP_RPC_UNKNOWN);
            mReportsSendingFacade.sendErrorReport(stateData, ErrorCode.APP_RPC_UNKNOWN);
        }
    }

    private boolean shouldSendStateReport(ClimatizationStateData stateData) {
        // The state data decides whether there is new data, and the send mode passed to the report
        // also asks to skip duplicates.
        return stateData.hasNewDataForWindowHeatingStateReport();
    }

    private void sendStateReport(ClimatizationStateData stateData) {
        mReportsSendingFacade.sendWindowHeatingReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }

    private void disableTimeouts() {
        mSelfSender.removeEvent(WindowHeatingReportSendTimeout.INSTANCE);
        mSelfSender.removeEvent(WindowHeatingDebouncingTimeout.INSTANCE);
        mTimeoutsStarted = false;
    }

    private void resetLastReportSendTimeout() {
        mSelfSender.removeEvent(WindowHeatingReportSendTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(WindowHeatingReportSendTimeout.INSTANCE, RpcConstants.WINDOW_HEATING_LAST_REPORT_SENT_TIMEOUT);
    }

}
