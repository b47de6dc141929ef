/*
 * Reacts to park-heater error reasons (StatefulUInt8 events) by updating the stored error reason
 * and clima error in the state data and routing follow-up work by the active job. A duplicate of
 * the last stored reason is dropped first. A value of 0 clears the stored error and sends a state
 * report, and start or stop clima jobs receive the reason through their start/stop data and an
 * event. Otherwise, a valid state feeds window-heating jobs, settings jobs or the monitoring path,
 * while a non-valid state stores an unknown-error reason. The monitoring path sends
 * MonitoringParkHeaterErrorReason events, which MonitorInVehicleClimatisationStateHandler accepts.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulInt8;
import domain.vehicle.v1.models.StatefulUInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.EvaluateStartWindowHeatingJob;
import onlineservices.rpc.event.MonitoringParkHeaterErrorReason;
import onlineservices.rpc.event.StartClimaEvent;
import onlineservices.rpc.event.StopClimaEvent;
import onlineservices.rpc.event.WindowHeatingMonitorNewValuesReceived;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

/**
 * Handles the ParkHeaterErrorReason event sent from VAL.
 */
public class ParkHeaterErrorReasonHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(ParkHeaterErrorReasonHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private SelfSender mSelfSender;


    public ParkHeaterErrorReasonHandler(final ReportsSendingFacade reportsSendingFacade, final SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }


    @Override
    public void handle(final Object event, final Bundle bundle, final ClimatizationStateData stateData) {
        LOG.debug("Processing the event in ParkHeaterErrorReasonHandler.");

        if (event instanceof StatefulUInt8) {
            LOG.debug("Received ParkHeaterErrorReason.");

            StatefulUInt8 heaterErrorReason = (StatefulUInt8) event;

            // A reason of 0 is never kept (it is cleared to null), so a 0 arriving while nothing
            // is stored counts as a duplicate and returns without any report.
            if (isHeaterErrorReasonEqualToLastReported(heaterErrorReason, stateData)) {
                LOG.debug("Received ParkHeaterErrorReason ({0}) is equal to last reported ({1}), ignoring. " +
                        "Note: ParkHeaterErrorReason with value==0 - OK is not an error reason and is not stored ", heaterErrorReason, stateData.getParkHeaterErrorReason());
                return;
            }

            if (heaterErrorReason.getValue() == 0) {
                LOG.debug("Clearing heater error reason and sending state report.");
                // Runs before the reason is cleared, since it needs the previous reason to decide
                // whether the clima error came from it.
                cleanClimaErrorIfSameAsParkHeaterError(stateData);
                stateData.setParkHeaterErrorReason(null);
                mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);

            } else if (stateData.isProcessingStartOrStopClimaJob()) {
                // During a start or stop clima job the reason goes only into the start/stop data,
                // not into the stored reason, and the job's event handles it.
                stateData.getStartStopClimaData().setParkHeaterErrorReason(heaterErrorReason);
                if (stateData.isProcessingStartClimaJob()) {
                    LOG.info("Handling start clima job");
                    mSelfSender.send(new StartClimaEvent());
                } else {
                    LOG.info("Handling stop clima job");
                    mSelfSender.send(new StopClimaEvent());
                }

            } else if (heaterErrorReason.getState() == 0 ) {
                // A state of 0 is treated as valid; any other state goes to handleInvalidReason.
                handleValidErrorReason(stateData, heaterErrorReason);

            } else {
                handleInvalidReason(stateData, heaterErrorReason);
            }

        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() +
                    "has been received when expected instance of " + StatefulInt8.class.getSimpleName() + ".");
        }
    }

    private void handleValidErrorReason(
            final ClimatizationStateData stateData,
            final StatefulUInt8 heaterErrorReason
    ) {
        LOG.debug("HeaterErrorReason's state is VALID, proceeding.");
        if (stateData.isProcessingStartWindowHeatingJob()) {
            LOG.debug("Processing StartWindowHeatingJob, sending " + EvaluateStartWindowHeatingJob.class.getSimpleName());
            // Stores both the mapped code and the reason before sending
            // EvaluateStartWindowHeatingJob, so that event finds them in the state data.
            ErrorCode errorCode = calculateErrorCode(stateData, heaterErrorReason);
            stateData.setWindowHeatingErrorCode(errorCode);
            stateData.setParkHeaterErrorReason(heaterErrorReason);
            mSelfSender.send(new EvaluateStartWindowHeatingJob());
        } else if (stateData.isProcessingSetSettingsJob()) {
            mReportsSendingFacade.sendErrorReport(stateData, RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(heaterErrorReason.getValue()));
            // The settings job ends here with an error report, and the reason is not stored in
            // this branch.
            stateData.removeCurrentJob(this.getClass());
        } else if (!stateData.isProcessingStopWindowHeatingJob()) {
            // Outside the listed jobs, both window heating and clima monitoring are notified; each
            // call stores the reason and sends its own event.
            monitorWindowHeatingState(heaterErrorReason, stateData);
            monitorClimaState(heaterErrorReason, stateData);
        } else {
            LOG.debug("Processing StopWindowHeatingJob, aborting.");
        }
    }

    private void handleInvalidReason(
            final ClimatizationStateData stateData,
            final StatefulUInt8 heaterErrorReason
    ) {
        // The event object itself is changed: its value becomes the APP_RPC_UNKNOWN id and that
        // object is stored, so later duplicate checks compare against the altered value.
        heaterErrorReason.setValue((short) ErrorCode.APP_RPC_UNKNOWN.getId());
        stateData.setParkHeaterErrorReason(heaterErrorReason);

        LOG.debug("Event state is not VALID. ");
        stateData.setClimaStateError(ErrorCode.APP_RPC_UNKNOWN);

        mSelfSender.send(new MonitoringParkHeaterErrorReason());
    }

    private void cleanClimaErrorIfSameAsParkHeaterError(final ClimatizationStateData stateData) {
        StatefulUInt8 previousParkHeaterErrorReason = stateData.getParkHeaterErrorReason();
        ErrorCode previousClimaStateError = stateData.getClimaStateError();

        // Only a clima error that equals the mapping of the previous reason is cleared; when the
        // two differ, for example a clima error set from another source, it is kept.
        if (previousParkHeaterErrorReason != null && previousClimaStateError != null) {
                ErrorCode previousErrorCode = RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(previousParkHeaterErrorReason.getValue());
                if (previousClimaStateError.equals(previousErrorCode)) {
                    LOG.debug("Park heater error cleanup triggering clime error cleanup - both are: " + previousClimaStateError);
                    stateData.setClimaStateError(null);
                } else {
                    LOG.debug("Park heater error cleanup ignoring clime error cleanup - Heater: " + previousErrorCode + " Clima: " + previousClimaStateError);
                }
        }

    }


    private boolean isHeaterErrorReasonEqualToLastReported(final StatefulUInt8 event, final ClimatizationStateData climatizationStateData) {
        return ((event.equals(climatizationStateData.getParkHeaterErrorReason()))
                || (event.getValue() == 0 && climatizationStateData.getParkHeaterErrorReason() == null));
    }


    private void monitorWindowHeatingState(final StatefulUInt8 heaterErrorReason, final ClimatizationStateData stateData) {
        LOG.debug("Monitor WindowHeatingState - sending new " + WindowHeatingMonitorNewValuesReceived.class.getSimpleName());
        stateData.setParkHeaterErrorReason(heaterErrorReason);
        mSelfSender.send(new WindowHeatingMonitorNewValuesReceived());
    }


    /**
     * Calculates the ErrorCode based on the ParkHeaterErrorReason.
     *
     * @param stateData contains the stateData.
     * @param heaterErrorReason contains the ParkHeaterErrorReason value.
     * @return the calculated ErrorCode.
     */
    private ErrorCode calculateErrorCode(final ClimatizationStateData stateData, final StatefulUInt8 heaterErrorReason) {
        ErrorCode errorCode;
        // In every other case the reason is mapped with mapErrorReasonToErrorCode, not the
        // OrDefault variant used elsewhere in this handler.
        if (stateData.isProcessingStopClimaJob() && heaterErrorReason.getState() != 0) {
            errorCode = ErrorCode.APP_RPC_FAILEDSYNCHERROR;
        } else {
            errorCode = RpcErrorUtils.mapErrorReasonToErrorCode(heaterErrorReason.getValue());
        }
        return errorCode;
    }


    private void monitorClimaState(final StatefulUInt8 errorReason, final ClimatizationStateData stateData) {
        LOG.debug("Monitor in-vehicle climatisation state.");
        stateData.setParkHeaterErrorReason(errorReason);
        // Unlike the window-heating path, this path also sets the clima error, so the monitor
        // handler's reports carry the mapped code.
        stateData.setClimaStateError(RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(errorReason.getValue()));
        mSelfSender.send(new MonitoringParkHeaterErrorReason());
    }
}
