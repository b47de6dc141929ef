/*
 * Takes remaining climatisation time updates (UInt8 minutes) from the vehicle, records them in the
 * shared ClimatizationStateData and decides whether a state report goes out. handle first drops a
 * value equal to the one already stored, then validates and stores it or flags a clima state
 * error. Only after that does it check for a running start/stop clima job, which suppresses
 * reporting. Otherwise processHandling chooses between the initialization report, sent once the
 * initialization data are ready, and a monitoring report built from a copy of the state.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.UInt8;

import java.util.Objects;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcValidator;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class RemainingClimateTimeHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(RemainingClimateTimeHandler.class);
    /**
     * Report sender used by both reporting paths; supplied by the caller and never replaced.
     */
    private final ReportsSendingFacade mReportsSendingFacade;

    public RemainingClimateTimeHandler(final ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in RemainingClimateTimeHandler.");
        if (event instanceof UInt8) {
            final UInt8 receivedRemainingClimateTimeInMinutes = (UInt8) event;
            LOG.info("Processing event of " + UInt8.class.getSimpleName());
            // A repeat of the stored value is skipped before any state is touched: stored 15 and
            // received 15 logs and stops, while received 20 goes on.
            if (isRemainingTimePresentAndEqualToReceivedOne(climatizationStateData, receivedRemainingClimateTimeInMinutes)) {
                LOG.debug("Received RemainingClimateTime is equal to last reported, ignoring.");
            } else {
                // Storage happens before the start/stop job check, so both the state and its
                // StartStopClimaData hold the latest minutes even when reporting is suppressed for
                // the running job.
                prepareClimatisationStateData(climatizationStateData, receivedRemainingClimateTimeInMinutes);
                if (climatizationStateData.isProcessingStartOrStopClimaJob()) {
                    LOG.debug("Ignore RemainingClimateTime because start or stop clima job is being processed");
                    return;
                }
                LOG.info("Received RemainingClimateTime is different than last reported, preparing data.");
                // Also runs after an invalid value; in that case the state carries APP_RPC_UNKNOWN
                // as its clima state error instead of new minutes.
                processHandling(climatizationStateData);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + UInt8.class.getSimpleName() + ".");
        }
    }

    private void processHandling(ClimatizationStateData climatizationStateData) {
        if (climatizationStateData.isProcessingRpcServiceInitialization()) {
            LOG.info("Processing RpcServiceInitialization.");
            sendReportIfInitializationDataReady(climatizationStateData);
        } else {
            LOG.info("Processing ParkHeaterMonitor, sending state report.");
            handleInMonitorParkHeaterContext(climatizationStateData);
        }
    }

    private void prepareClimatisationStateData(ClimatizationStateData climatizationStateData,
                                               UInt8 receivedRemainingClimateTimeInMinutes) {

        // An invalid value leaves the stored minutes unchanged, so the same invalid value arriving
        // again passes the equality check and sets the error again.
        if (RpcValidator.RemainingClimateTimeValidator.isRemainingClimateTimeValid(receivedRemainingClimateTimeInMinutes)) {
            LOG.info("RemainingClimateTime is valid, setting data.");
            climatizationStateData.setRemainingTimeInMinutes(receivedRemainingClimateTimeInMinutes);
            climatizationStateData.getStartStopClimaData().setRemainingTimeInMinutes(receivedRemainingClimateTimeInMinutes);
        } else {
            LOG.info("RemainingClimateTime is not valid, setting stateError.");
            climatizationStateData.setClimaStateError(ErrorCode.APP_RPC_UNKNOWN);
        }
    }

    private boolean isRemainingTimePresentAndEqualToReceivedOne(ClimatizationStateData climatizationStateData,
                                                                final UInt8 receivedRemainingTimeInMinutes) {

        // Compares raw values, not object identity; while no minutes are stored yet, every
        // received value counts as different.
        return Objects.nonNull(climatizationStateData.getRemainingTimeInMinutes())
                && receivedRemainingTimeInMinutes.getValue()
                == climatizationStateData.getRemainingTimeInMinutes().getValue();
    }

    private void handleInMonitorParkHeaterContext(final ClimatizationStateData climatizationStateData) {
        // The monitoring report is sent for the copy from copyForMonitoringReports, not for the
        // live state object.
        final ClimatizationStateData stateData = climatizationStateData.copyForMonitoringReports();
        mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }

    private void sendReportIfInitializationDataReady(ClimatizationStateData climatizationStateData) {
        // Nothing is sent while the initialization data are incomplete; a later update with a
        // different value triggers this check again.
        if (climatizationStateData.getStartStopClimaData().areDataForClimaStateInitializationReportReady()) {
            LOG.info("Data for climaStateInitializationReport is ready, sending state report.");
            mReportsSendingFacade.sendStateReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        }
    }
}
