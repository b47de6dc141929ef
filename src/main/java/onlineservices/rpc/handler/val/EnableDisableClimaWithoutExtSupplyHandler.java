/*
 * Handles the vehicle's report of whether climatization without external supply is enabled. Each
 * Bool event is first written into SetSettingsData, and then the first matching of three cases
 * runs. An active set-settings job with a recorded requested value is resolved as accepted or
 * rejected through SetSettingsFlow. During RPC service initialization, once SetSettingsData
 * reports the initial data complete, the monitoring copy is updated if needed and settings reports
 * are sent. Otherwise a changed value updates the monitoring copy and starts the SetSettingsFlow
 * monitoring handling, and an unchanged value does nothing.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.Bool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class EnableDisableClimaWithoutExtSupplyHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow {
    private static final Logger LOG = LoggerUtil.getLogger(EnableDisableClimaWithoutExtSupplyHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    public EnableDisableClimaWithoutExtSupplyHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(final Object event, Bundle options, ClimatizationStateData stateData) {
        LOG.info("Processing the event in EnableDisableClimaWithoutExtSupplyHandler.");
        if (event instanceof Bool) {
            LOG.info("Event is instance of " + Bool.class.getSimpleName() + ", proceeding.");
            Bool climaWithoutExtSupply = (Bool) event;
            // Writing into SetSettingsData first lets both the job comparison and the completeness
            // check see the value just received.
            SetSettingsData setSettingsData = setClimaWithoutExtSupplyState(climaWithoutExtSupply, stateData);

            if (stateData.isProcessingSetSettingsJob()
                    && stateData.getSetSettingsData().getEnableDisableClimaWithoutExtSupplySent() != null) {
                LOG.debug("Processing SettingsJob with new requirement");
                handleInSetSettingsContext(stateData, setSettingsData);
            } else if (stateData.isProcessingRpcServiceInitialization() && setSettingsData.areDataForInitialSetSettingsReportComplete()) {
                LOG.debug("Processing initial set settings");
                if (checkIfClimaWithoutExtSupplyValueHasChanged(climaWithoutExtSupply, stateData)) {
                    LOG.debug("ClimaWithoutExtSupply value has changed");
                    stateData.setClimaWithoutExtSupplyState(climaWithoutExtSupply);
                } else {
                    LOG.debug("ClimaWithoutExtSupply value has not changed.");
                }
                LOG.info("Sending settings report.");
                // Reached for every complete-data event during initialization, whether or not the
                // value changed; the monitoring handling is not started on this path.
                mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            } else if (checkIfClimaWithoutExtSupplyValueHasChanged(climaWithoutExtSupply, stateData)) {
                LOG.debug("ClimaWithoutExtSupply value has changed. Processing monitoring, no jobs queued");
                stateData.setClimaWithoutExtSupplyState(climaWithoutExtSupply);
                handleInMonitoringContext(mSelfSender);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + Bool.class.getSimpleName() + ".");
        }
    }

    /**
     * Picks the SetSettingsFlow accept or reject path by comparing the stored request with the
     * reported value.
     */
    private void handleInSetSettingsContext(ClimatizationStateData stateData, final SetSettingsData setSettingsData) {
        if (validateIfDesiredEnableDisableClimaValuesReceived(setSettingsData.getEnableDisableClimaWithoutExtSupplySent(),
                setSettingsData.getEnableDisableClimaWithoutExtSupply())) {
            LOG.debug("Vehicle accepted new set settings request");
            handleWhenVehicleAcceptedRequest(stateData, setSettingsData, mReportsSendingFacade);
        } else {
            LOG.debug("Vehicle rejected new set settings request");
            handleWhenVehicleRejectedRequest(stateData, setSettingsData, mReportsSendingFacade);
        }
    }

    private SetSettingsData setClimaWithoutExtSupplyState(Bool climaWithoutExtSupply, ClimatizationStateData stateData) {
        SetSettingsData setSettingsData = stateData.getSetSettingsData();
        setSettingsData.setEnableDisableClimaWithoutExtSupply(climaWithoutExtSupply);
        return setSettingsData;
    }

    /**
     * A null stored state counts as changed, so the first report always updates the monitoring
     * copy.
     */
    private boolean checkIfClimaWithoutExtSupplyValueHasChanged(Bool climaWithoutExtSupply, ClimatizationStateData stateData) {
        return stateData.getClimaWithoutExtSupplyState() == null ||
            stateData.getClimaWithoutExtSupplyState().getValue() != climaWithoutExtSupply.getValue();
    }
    /**
     * Only the Bool values are compared. The caller guarantees that the sent value is non-null.
     */
    private boolean validateIfDesiredEnableDisableClimaValuesReceived(Bool sentClimaWithoutExtSupply, Bool receivedClimaWithoutExtSupply) {
        return sentClimaWithoutExtSupply.getValue() == receivedClimaWithoutExtSupply.getValue();
    }
}
