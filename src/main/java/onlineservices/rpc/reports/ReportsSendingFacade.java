package onlineservices.rpc.reports;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendMode;
import common.system.mod4.reports.SendingObserverFactory;

import java.util.Set;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;

import pubsub.broker.MessageBroker;

/**
 * Single entry point of the handlers for sending reports to the backend. It owns one sender per
 * report type; all of them share the broker, both report caches and the observer factory.
 */
public class ReportsSendingFacade {
    private static final Logger LOG = LoggerUtil.getLogger(ReportsSendingFacade.class);

    private final StateReportSender mStateReportSender;
    private final TargetTemperatureSettingsReportSender mSettingsReportSender;
    private final TemperatureReportSender mTemperatureReportSender;
    private final WindowHeatingStateReportSender mWindowHeatingStateReportSender;
    private final ErrorReportSender mErrorReportSender;

    public ReportsSendingFacade(final MessageBroker messageBroker,
                                final LastSentReports lastSentReports,
                                final UnacknowledgedReportCache unacknowledgedReportCache,
                                final SendingObserverFactory sendingObserverFactory) {
        mStateReportSender = new StateReportSender(messageBroker, lastSentReports,
                unacknowledgedReportCache, sendingObserverFactory);
        mSettingsReportSender = new TargetTemperatureSettingsReportSender(messageBroker, lastSentReports,
                unacknowledgedReportCache, sendingObserverFactory);
        mTemperatureReportSender = new TemperatureReportSender(messageBroker, lastSentReports,
                unacknowledgedReportCache, sendingObserverFactory);
        mWindowHeatingStateReportSender = new WindowHeatingStateReportSender(messageBroker, lastSentReports,
                unacknowledgedReportCache, sendingObserverFactory);
        mErrorReportSender = new ErrorReportSender(messageBroker, lastSentReports,
                unacknowledgedReportCache, sendingObserverFactory);
    }

    public void sendStateReport(final ClimatizationStateData stateData, final SendMode sendMode) {
        mStateReportSender.send(stateData, sendMode);
    }

    public void sendSettingsReports(final ClimatizationStateData stateData, final SendMode sendMode) {
        mSettingsReportSender.send(stateData, sendMode);
    }

    public void sendTemperatureReport(final ClimatizationStateData stateData, final SendMode sendMode) {
        mTemperatureReportSender.send(stateData, sendMode);
    }

    public void sendWindowHeatingReport(final ClimatizationStateData stateData, final SendMode sendMode) {
        mWindowHeatingStateReportSender.send(stateData, sendMode);
    }

    public void sendErrorReport(final ClimatizationStateData stateData, final ErrorCode errorCode) {
        mErrorReportSender.send(stateData, errorCode);
    }

    /**
     * The error code is stored as the clima state error first, so the state report carries it too.
     */
    public void sendErrorAndStateReports(final ClimatizationStateData stateData, final ErrorCode errorCode) {
        stateData.setClimaStateError(errorCode);
        mErrorReportSender.send(stateData, errorCode);
        mStateReportSender.send(stateData, SendMode.SEND_ALWAYS);
    }

    public void sendErrorAndSettingReports(final ClimatizationStateData stateData, final ErrorCode errorCode) {
        mErrorReportSender.send(stateData, errorCode);
        mSettingsReportSender.send(stateData, SendMode.SEND_ALWAYS);
    }

    /**
     * The error code is stored as the window heating error first, so the window heating state
     * report carries it too.
     */
    public void sendErrorAndWindowHeatingStateReports(final ClimatizationStateData stateData,
                                                      final ErrorCode errorCode) {
        stateData.setWindowHeatingErrorCode(errorCode);
        mErrorReportSender.send(stateData, errorCode);
        mWindowHeatingStateReportSender.send(stateData, SendMode.SEND_ALWAYS);
    }

    /**
     * Sends one error report per error code set in the park heater error reason bitmask.
     */
    public void sendMultipleErrorReports(final ClimatizationStateData stateData, final short errorReasons) {
        RpcErrorUtils.mapErrorReasonToErrorCodes(errorReasons)
                .forEach(errorCode -> mErrorReportSender.send(stateData, errorCode));
    }

    /**
     * Sends one error report per code; the state report then carries the highest-priority code.
     */
    public void sendMultipleErrorReportsAndStateReport(final ClimatizationStateData stateData,
                                                       final Set<ErrorCode> errorCodes) {
        errorCodes.forEach(errorCode -> mErrorReportSender.send(stateData, errorCode));
        final ErrorCode highestPriorityErrorCode = RpcErrorUtils.pickHighestPriorityErrorCode(errorCodes);
        if (highestPriorityErrorCode != null) {
            stateData.setClimaStateError(highestPriorityErrorCode);
        }
        mStateReportSender.send(stateData, SendMode.SEND_ALWAYS);
    }

    /**
     * The window heating report is left out for the default clima variant, which has no window
     * heating.
     */
    public void sendAllAvailableReportsSkippingDeduplication(final ClimatizationStateData stateData) {
        LOG.debug("Sending all available reports without deduplication.");
        mStateReportSender.send(stateData, SendMode.SEND_ALWAYS);
        mSettingsReportSender.send(stateData, SendMode.SEND_ALWAYS);
        mTemperatureReportSender.send(stateData, SendMode.SEND_ALWAYS);
        if (!RpcUtils.isDefaultClimaVariant(stateData)) {
            mWindowHeatingStateReportSender.send(stateData, SendMode.SEND_ALWAYS);
        }
    }
}
