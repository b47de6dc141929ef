/*
 * Finishes a start-climatization job after its wait period by turning the vehicle's start/stop
 * climatization data into state or error reports. The wait event marks the timeout on the shared
 * data and evaluates at once, while the start event evaluates only if that mark is already set.
 * Evaluation checks confirmation, then a park heater error reason, then the heater clima mode
 * ranges, and every path that sends a report removes the current job.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.StartClimaEvent;
import onlineservices.rpc.event.StartClimaWaitEvent;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class StartClimaHandler implements EventHandler<ClimatizationStateData> {

    private final ReportsSendingFacade mReportsSendingFacade;

    public StartClimaHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    private static final Logger LOG = LoggerUtil.getLogger(StartClimaHandler.class);

    /**
     * Set on each handle call so the private helpers can read the current state data.
     */
    private ClimatizationStateData mStateData;

    @Override
    public void handle(Object eventType, Bundle eventData, ClimatizationStateData stateData) {

        LOG.info("Processing the event {0} in {1}.",
            eventType.getClass().getSimpleName(),
            StartClimaHandler.class.getSimpleName());

        mStateData = stateData;

        if (eventType instanceof StartClimaWaitEvent) {

            mStateData.getStartStopClimaData().setWaitTimeoutOccured();
            proceedWhenWaitTimeoutOccur();

        } else if (eventType instanceof StartClimaEvent) {

            // A start event that arrives before the wait timeout is dropped here, so the job is
            // evaluated at the earliest when the wait event arrives.
            if (mStateData.getStartStopClimaData().isWaitingTimeoutOccured()) {
                proceedWhenWaitTimeoutOccur();
            } else {
                LOG.info("Received {0} but wait timeout does not occur, aborting.",
                    StartClimaEvent.class.getSimpleName());
            }

        }
    }

    private void proceedWhenWaitTimeoutOccur() {
        if (isRequestConfirmed()) {

            LOG.info("Vehicle confirms request, sending state report.");

            // Error reason presence is checked before the mode ranges, so a confirmed request with
            // a heater error reason is reported as an error even if its mode would count as
            // accepted.
            if (isParkHeaterErrorReasonPresent()) {
                LOG.info("ParkHeaterErrorReason is present, sending error and state report");
                handleParkHeater();
            } else if (isRequestAccepted()) {
                LOG.info("Vehicle accepts request, sending state report.");
                sendStateReport();
            } else {
                processWhenRequestIsRejected();
            }
        } else if (isRequestNotConfirmed()) {
            LOG.info("Vehicle not confirms request, sending error and state report.");
            handleParkHeater();
        } else {
            LOG.info("At least one of required fields is not present: {0}",
                mStateData.getStartStopClimaData().getAllRequiredFields());
        }
    }

    private void handleParkHeater() {
        mStateData.updateDataForStartStopClima();

        StatefulUInt8 heaterErrorReason = mStateData.getParkHeaterErrorReason();

        // State 0 is treated as a usable reading, and its value is mapped to a list of error codes
        // sent with one state report. Any other state sends only the single sync error code.
        if (heaterErrorReason.getState() == 0) {
            mReportsSendingFacade.sendMultipleErrorReportsAndStateReport(mStateData,
                RpcErrorUtils.mapErrorReasonToErrorCodes(heaterErrorReason.getValue()));
        } else {
            mReportsSendingFacade.sendErrorAndStateReports(mStateData, ErrorCode.APP_RPC_FAILEDSYNCHERROR);
        }

        mStateData.removeCurrentJob(this.getClass());
    }

    private boolean isRequestNotConfirmed() {
        return mStateData.getStartStopClimaData().isStartClimaDataNotAsExpected();
    }

    private boolean isRequestConfirmed() {
        return mStateData.getStartStopClimaData().isStartClimaDataAsExpected();
    }

    private void processWhenRequestIsRejected() {
        // Reason 0 together with status 0 gives the sync error code. Any other out-of-range
        // combination, for example reason 5 with status 2, gives the unknown code.
        ErrorCode errorCode = isHeaterClimaModeReasonAndStatusInvalid() ? ErrorCode.APP_RPC_FAILEDSYNCHERROR
            : ErrorCode.APP_RPC_UNKNOWN;
            LOG.info("Vehicle rejects request, sending error report with errorCode {0}", errorCode.getDescription());
            mStateData.updateDataForStartStopClima();
            mReportsSendingFacade.sendErrorAndStateReports(mStateData, errorCode);
            mStateData.removeCurrentJob(this.getClass());
    }

    private boolean isHeaterClimaModeReasonAndStatusInvalid() {
        return mStateData.getStartStopClimaData().getHeaterClimaMode().getReason() == 0
            && mStateData.getStartStopClimaData().getHeaterClimaMode().getStatus() == 0;
    }

    private void sendStateReport() {
        // The clima error is cleared first so the state report for an accepted request carries no
        // earlier error.
        mStateData.setClimaStateError(null);
        mStateData.updateDataForStartStopClima();
        mReportsSendingFacade.sendStateReport(mStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        mStateData.removeCurrentJob(this.getClass());
    }

    private boolean isRequestAccepted() {
        HeaterClimaMode heaterClimaMode = mStateData.getStartStopClimaData().getHeaterClimaMode();

        // Reason must be 1 to 4 and status 1 to 3, both inclusive. For example, reason 4 with
        // status 3 is accepted, while reason 0 with status 1 is not.
        boolean isHeaterClimaModeReasonValid = isShortInRanges(heaterClimaMode.getReason(),
            (short) 1,
            (short) 4);

        boolean isHeaterClimaModeStatusValid = isShortInRanges(heaterClimaMode.getStatus(),
            (short) 1,
            (short) 3);

        LOG.info("is heaterClimaMode::reason valid: {0}, is heaterClimaMode::status valid: {1}",
            isHeaterClimaModeReasonValid, isHeaterClimaModeStatusValid);

        return isHeaterClimaModeReasonValid && isHeaterClimaModeStatusValid;
    }

    private boolean isShortInRanges(short x, short min, short max) {
        return x >= min && x <= max;
    }

    private boolean isParkHeaterErrorReasonPresent() {
        return mStateData.getStartStopClimaData().getParkHeaterErrorReason() != null;
    }

}
