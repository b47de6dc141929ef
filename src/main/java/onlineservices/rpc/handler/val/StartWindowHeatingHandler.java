/*
 * Judges the vehicle's answer to a start window heating request once the response is stable, using
 * the window heating status and the additional window heating current state already stored in
 * ClimatizationStateData. Acceptance sends a window heating report, and rejection sends error and
 * window heating state reports. Both outcomes end the job by removing it under this handler's
 * class. Incomplete data leave the job in place, so a later evaluation can decide.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class StartWindowHeatingHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartWindowHeatingHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;

    public StartWindowHeatingHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.debug("Processing the event in StartWindowHeatingHandler. Evaluating car response...");

        // Before the response is stable nothing is decided and the job stays in place.
        if (climatizationStateData.isResponseStable()) {
            LOG.debug("WindowHeating status is stable");
            final Bool windowHeatingStatus = climatizationStateData.getWindowHeatingStatus();
            final StatefulBool windowHeatingState = climatizationStateData.getAdditionalWindowHeatingCurrentState();

            // Requires both a non-null status and the received flag set by
            // StartStopWindowHeatingHandler; without either, the call simply waits.
            if (windowHeatingStatus != null && climatizationStateData.isStartWindowHeatingJobWindowHeatingStatusReceived()) {
                LOG.debug("Checking windowHeatingStatus..");
                boolean status = windowHeatingStatus.getValue();
                // Outcome table: status true with a received state of true accepts, status true
                // with state false rejects, and status false rejects at once.
                if (status) {
                    LOG.debug("Checking windowHeatingState..");
                    if (windowHeatingState != null && climatizationStateData.isStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived()) {
                        boolean state = windowHeatingState.getValue();
                        if (state) {
                            LOG.debug("Cloud request was accepted");
                            handleAcceptedRequest(climatizationStateData);
                        } else {
                            LOG.debug("Cloud request was rejected due to incorrect state");
                            handleRejectedRequest(climatizationStateData);
                        }
                    } else {
                        StatefulUInt8 errorReason = climatizationStateData.getParkHeaterErrorReason();
                        // Without a received current state, any park heater error reason other
                        // than 0 rejects the request, while a reason of 0 or no reason at all
                        // keeps waiting.
                        if(errorReason != null && errorReason.getValue() != 0) {
                            LOG.debug("Cloud request was rejected due to null windowHeatingState");
                            handleRejectedRequest(climatizationStateData);
                        }
                        else{
                            LOG.debug("Waiting for additional windows heating current state...");
                        }
                    }
                } else {

                    LOG.debug("Cloud request was rejected due to windowHeatingStatus == false");
                    handleRejectedRequest(climatizationStateData);
                }
            }
        }
    }

    private void handleAcceptedRequest(ClimatizationStateData climatizationStateData) {
        LOG.debug("Sending window heating report.");

        mReportsSendingFacade.sendWindowHeatingReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        // The report is sent before the job is removed from the state.
        climatizationStateData.removeCurrentJob(this.getClass());
    }

    private void handleRejectedRequest(ClimatizationStateData climatizationStateData) {
        // An error code that is already set is kept; APP_RPC_FAILEDTIMEOUT is only the default
        // when none exists.
        if ( null == climatizationStateData.getWindowHeatingErrorCode() ){
            climatizationStateData.setWindowHeatingErrorCode(ErrorCode.APP_RPC_FAILEDTIMEOUT);
        }
        LOG.debug("Sending error and window heating reports.");

        mReportsSendingFacade.sendErrorAndWindowHeatingStateReports(climatizationStateData,
                climatizationStateData.getWindowHeatingErrorCode());
        climatizationStateData.removeCurrentJob(this.getClass());
    }
}
