/*
 * Judges the vehicle's answer to a stop window heating request once the response is stable. The
 * request counts as accepted only when both the window heating status and the additional current
 * state are false. Accepted requests get a window heating report and rejected ones get error and
 * state reports; either way the job is removed under this handler's class.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.StatefulBool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class StopWindowHeatingHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StopWindowHeatingHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;

    public StopWindowHeatingHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.debug("Processing the event in StopWindowHeatingHandler. Evaluating car response...");

        if (climatizationStateData.isResponseStable()) {
            LOG.debug("Response is stable");
            final Bool status = climatizationStateData.getWindowHeatingStatus();
            final StatefulBool state = climatizationStateData.getAdditionalWindowHeatingCurrentState();
            // Case table: status false with state false accepts, status true rejects whatever the
            // state is, and status false with state true rejects. A null status, or status false
            // with a null state, matches no branch and the job keeps waiting.
            if (status != null && status.getValue() == false && state != null && state.getValue() == false) {
                LOG.debug("Online services request was accepted by car.");
                handleAcceptedRequest(climatizationStateData);
            } else if (status != null && status.getValue() == true) {
                LOG.debug("Online services request was rejected by car: status different than expected.");
                handleRejectedRequest(climatizationStateData);
            } else if (status != null && status.getValue() == false && state != null && state.getValue() == true) {
                LOG.debug("Online services request was rejected by car: state different than expected.");
                handleRejectedRequest(climatizationStateData);
            }
        }
    }

    private void handleAcceptedRequest(ClimatizationStateData climatizationStateData) {
        LOG.debug("Sending window heating report.");

        mReportsSendingFacade.sendWindowHeatingReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        climatizationStateData.removeCurrentJob(this.getClass());
    }

    private void handleRejectedRequest(ClimatizationStateData climatizationStateData) {
        LOG.debug("Sending error and window heating reports.");

        // Unlike the start handler, any earlier error code is overwritten with
        // APP_RPC_FAILEDTIMEOUT, and the same constant goes into the reports.
        climatizationStateData.setWindowHeatingErrorCode(ErrorCode.APP_RPC_FAILEDTIMEOUT);
        mReportsSendingFacade.sendErrorAndWindowHeatingStateReports(climatizationStateData, ErrorCode.APP_RPC_FAILEDTIMEOUT);
        climatizationStateData.removeCurrentJob(this.getClass());
    }
}
