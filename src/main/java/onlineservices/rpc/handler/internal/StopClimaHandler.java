/*
 * Finishes a stop-climatization job after its wait period by reporting whether the vehicle carried
 * out the stop. The wait event marks the timeout on the shared start/stop data and evaluates at
 * once, while the stop event evaluates only if that mark is already set. An accepted stop clears
 * the clima error and sends a state report, and a rejected one sends error and state reports; both
 * remove the current job. If required fields are missing, only a log line is written and the job
 * stays.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.StopClimaEvent;
import onlineservices.rpc.event.StopClimaWaitEvent;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class StopClimaHandler implements EventHandler<ClimatizationStateData> {

    private final ReportsSendingFacade mReportsSendingFacade;

    public StopClimaHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    private static final Logger LOG = LoggerUtil.getLogger(StopClimaHandler.class);

    /**
     * Set on each handle call so the private methods read the state data of that call.
     */
    private ClimatizationStateData mStateData;

    @Override
    public void handle(Object eventType, Bundle eventData, ClimatizationStateData stateData) {

        LOG.info("Processing the event {0} in {1}.",
            eventType.getClass().getSimpleName(),
            StopClimaHandler.class.getSimpleName());

        mStateData = stateData;

        if (eventType instanceof StopClimaWaitEvent) {

            mStateData.getStartStopClimaData().setWaitTimeoutOccured();
            proceedWhenWaitTimeoutOccur();
        }

        if (eventType instanceof StopClimaEvent) {

            if (mStateData.getStartStopClimaData().isWaitingTimeoutOccured()) {
                proceedWhenWaitTimeoutOccur();
            } else {
                LOG.info("Received {0} but wait timeout does not occur, aborting.",
                    StopClimaEvent.class.getSimpleName());
            }
        }
    }

    private void proceedWhenWaitTimeoutOccur() {

        if (isRequestAccepted()) {

            LOG.info("Vehicle accepts request, sending state report.");
            sendStateReport();

        } else if (isRequestRejected()) {

            LOG.info("Vehicle rejects request, sending error and state report with error code");
            // The start/stop data is updated before the error reason is read and before the
            // reports are built.
            mStateData.updateDataForStartStopClima();

            StatefulUInt8 heaterErrorReason = mStateData.getParkHeaterErrorReason();

            // State 0 means the error reason value is used: it is mapped to error codes that are
            // all sent with one state report. Otherwise only the sync error code is sent.
            if (heaterErrorReason.getState() == 0) {
                mReportsSendingFacade.sendMultipleErrorReportsAndStateReport(mStateData,
                    RpcErrorUtils.mapErrorReasonToErrorCodes(heaterErrorReason.getValue()));
            } else {
                mReportsSendingFacade.sendErrorAndStateReports(mStateData, ErrorCode.APP_RPC_FAILEDSYNCHERROR);
            }

            mStateData.removeCurrentJob(this.getClass());

        } else {
            LOG.info("At least one of required fields is not present: {0}",
                mStateData.getStartStopClimaData().getAllRequiredFields());
        }
    }

    private boolean isRequestRejected() {
        return mStateData.getStartStopClimaData().isStopClimaDataNotAsExpected();
    }

    private boolean isRequestAccepted() {
        return mStateData.getStartStopClimaData().isStopClimaDataAsExpected();
    }

    private void sendStateReport() {
        // Clearing the clima error first keeps an earlier failure out of the state report for an
        // accepted stop.
        mStateData.setClimaStateError(null);
        mStateData.updateDataForStartStopClima();
        mReportsSendingFacade.sendStateReport(mStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        mStateData.removeCurrentJob(this.getClass());
    }

}
