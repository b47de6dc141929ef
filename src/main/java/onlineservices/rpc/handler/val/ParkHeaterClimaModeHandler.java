/*
 * Takes each HeaterClimaMode event, stores it in the start/stop clima data and checks whether the
 * mode changed by comparing reason and status with the mode last kept in the state data. A changed
 * mode is copied into the state data for reports. The event is then routed by the active job.
 * Start and stop clima jobs get a StartClimaEvent or StopClimaEvent, and service initialization
 * sends a state report once its data are ready. With no such job, a changed mode is passed on as a
 * MonitoringClimaMode event for debounced reporting.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.HeaterClimaMode;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.StartStopClimaData;
import onlineservices.rpc.event.MonitoringClimaMode;
import onlineservices.rpc.event.StartClimaEvent;
import onlineservices.rpc.event.StopClimaEvent;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class ParkHeaterClimaModeHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(ParkHeaterClimaModeHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    /**
     * Result of the latest comparison in setHeaterClimaMode; it is recomputed for every
     * HeaterClimaMode event and read later in the same call.
     */
    private boolean hasParkHeaterClimaModeChanged = false;


    public ParkHeaterClimaModeHandler(final ReportsSendingFacade reportsSendingFacade, final SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(final Object event, final Bundle bundle, final ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in ParkHeaterClimaModeHandler.");

        if (event instanceof HeaterClimaMode) {
            LOG.info("Received event of " + HeaterClimaMode.class.getSimpleName());

            HeaterClimaMode heaterClimaMode = (HeaterClimaMode) event;
            // Must run before setModeForClimaStateReport, because the comparison needs the
            // previous mode still stored in the state data.
            StartStopClimaData startStopClimaData = setHeaterClimaMode(climatizationStateData, heaterClimaMode);

            setModeForClimaStateReport(climatizationStateData, startStopClimaData);

            // The branches are checked in this order, so a running start or stop clima job takes
            // precedence over initialization and monitoring, even when the mode changed.
            if (climatizationStateData.isProcessingStartClimaJob()) {
                LOG.info("Handling StartClimaJob.");
                mSelfSender.send(new StartClimaEvent());

            } else if (climatizationStateData.isProcessingStopClimaJob()) {
                LOG.info("Handling StopClimaJob.");
                mSelfSender.send(new StopClimaEvent());

            } else if (climatizationStateData.isProcessingRpcServiceInitialization()) {
                LOG.info("Handling RpcServiceInitializationJob.");
                // The initialization branch ignores the change flag, and when the data are not
                // ready nothing at all is sent for this event.
                if (startStopClimaData.areDataForClimaStateInitializationReportReady()) {
                    LOG.info("Data for clima state initialization report ready, sending state report.");
                    mReportsSendingFacade.sendStateReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
                } else {
                    LOG.info("Data for clima state initialization report not ready, aborting.");
                }

            } else if (hasParkHeaterClimaModeChanged) {
                LOG.debug("In monitoring context. Will be proceeded in MonitorInVehicleClimatisationStateHandler.");
                // An unchanged mode outside any job produces no event, so repeated identical
                // values trigger no monitoring reports.
                mSelfSender.send(new MonitoringClimaMode());
            }

        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() +
                    "has been received when expected instance of " + HeaterClimaMode.class.getSimpleName() + ".");
        }
    }


    /**
     * Sets the new HeaterClimaMode in the StartStop ClimaData.
     * The method also compares the new HeaterClimaMode with the old one and according to that sets the boolean value.
     *
     * @param climatizationStateData contains the "old" HeaterClimaMode value.
     * @param heaterClimaMode the "new" HeaterClimaMode value.
     * @return the StartStopClimaData instance containing the new HeaterClimaMode value.
     */
    private StartStopClimaData setHeaterClimaMode(final ClimatizationStateData climatizationStateData, final HeaterClimaMode heaterClimaMode) {
        StartStopClimaData startStopClimaData = climatizationStateData.getStartStopClimaData();
        startStopClimaData.setHeaterClimaMode(heaterClimaMode);

        // A missing stored mode counts as a change, so the first HeaterClimaMode seen is always
        // treated as new.
        if (climatizationStateData.getMode() == null || !areHeaterClimaModeValuesEqual(climatizationStateData.getMode(), heaterClimaMode)) {
            LOG.info("HeaterClimaMode is changed from " + climatizationStateData.getMode() + " to " + heaterClimaMode);
            hasParkHeaterClimaModeChanged = true;
        } else {
            LOG.info("HeaterClimaMode is not changed.");
            hasParkHeaterClimaModeChanged = false;
        }

        return startStopClimaData;
    }


    private boolean areHeaterClimaModeValuesEqual(final HeaterClimaMode stateValues, final HeaterClimaMode valValues) {
        // Only reason and status are compared, with ==; for example, the same status with a
        // different reason counts as a change.
        return valValues.getReason() == stateValues.getReason() && valValues.getStatus() == stateValues.getStatus();
    }


    /**
     * The method sets the mode in the ClimatizationStateData instance only if the new ParkHeaterClimaMode is different from
     * the previous one - hasParkHeaterClimaModeChanged is true.
     *
     * @param climatizationStateData instance where the HeaterClimaMode will be set.
     * @param startStopClimaData instance from which the HeaterClimaMode is get.
     */
    private void setModeForClimaStateReport(final ClimatizationStateData climatizationStateData, final StartStopClimaData startStopClimaData) {
        if (startStopClimaData.getHeaterClimaMode() != null && hasParkHeaterClimaModeChanged) {
            climatizationStateData.setMode(startStopClimaData.getHeaterClimaMode());
        }
    }
}
