/*
 * Handles target temperature updates (StatefulInt16) from the vehicle in three contexts, tried in
 * order. The value is first written into the shared SetSettingsData. A set settings job that sent
 * a target then compares the sent value with the received one and passes the outcome to the
 * SetSettingsFlow accept or reject handling. During RPC service initialization with complete
 * initial settings, the settings reports are sent. Otherwise a changed value is stored and the
 * SetSettingsFlow monitoring handling runs with the SelfSender.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulInt16;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class TargetTemperatureHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow {

    private static final Logger LOG = LoggerUtil.getLogger(TargetTemperatureHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    public TargetTemperatureHandler(ReportsSendingFacade reportsSendingFacade,
                                    SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.info("Processing the event in TargetTemperatureHandler.");
        if (event instanceof StatefulInt16) {
            LOG.info("Processing event of " + StatefulInt16.class.getSimpleName());
            StatefulInt16 targetTemperature = (StatefulInt16) event;
            // Written before the branches so that the completeness check for the initial settings
            // report already sees this value.
            SetSettingsData setSettingsData = setTargetTemperatureData(stateData, targetTemperature);
            // Only a job that actually sent a target temperature takes this path; a settings job
            // for other values falls through to the later branches.
            if (stateData.isProcessingSetSettingsJob() && stateData.getSetSettingsData().getTargetTemperatureSent() != null) {
                LOG.debug("Processing SettingsJob with new requirement");
                handleInSetSettingsContext(stateData, setSettingsData);
            } else if (stateData.isProcessingRpcServiceInitialization() && setSettingsData.areDataForInitialSetSettingsReportComplete()) {
                LOG.debug("Processing initial set settings");
                // The stored value is updated only on a change, but the settings reports are sent
                // either way, with SEND_IF_NOT_DUPLICATED as the send mode.
                if(checkIfTargetTemperatureChanged(stateData, targetTemperature)) {
                    LOG.debug("targetTemperature value has changed");
                    stateData.setTargetTemperature(targetTemperature);
                }
                mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            } else if(checkIfTargetTemperatureChanged(stateData, targetTemperature)) {
                LOG.debug("targetTemperature value has changed");
                LOG.debug("Processing monitoring, no jobs queued");
                stateData.setTargetTemperature(targetTemperature);
                handleInMonitoringContext(mSelfSender);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + StatefulInt16.class.getSimpleName() + ".");
        }
    }

    private void handleInSetSettingsContext(ClimatizationStateData stateData,
                                            SetSettingsData setSettingsData) {

        if (validateIfDesiredTargetTemperatureValuesReceived(setSettingsData.getTargetTemperatureSent(),
                setSettingsData.getTargetTemperature())) {
            LOG.debug("Vehicle accepted new set settings request");
            handleWhenVehicleAcceptedRequest(stateData, setSettingsData, mReportsSendingFacade);
        } else {
            LOG.debug("Vehicle rejected new set settings request");
            handleWhenVehicleRejectedRequest(stateData, setSettingsData, mReportsSendingFacade);
        }
    }

    private SetSettingsData setTargetTemperatureData(ClimatizationStateData stateData,
                                                     StatefulInt16 targetTemperature) {

        final SetSettingsData setSettingsData = stateData.getSetSettingsData();
        setSettingsData.setTargetTemperature(targetTemperature);
        return setSettingsData;
    }

    private boolean checkIfTargetTemperatureChanged(final ClimatizationStateData stateData, StatefulInt16 targetTemperature) {
        // A missing stored value counts as changed, so the first update always passes.
        return stateData.getTargetTemperature() == null || stateData.getTargetTemperature().getValue() != targetTemperature.getValue();
    }

    private boolean validateIfDesiredTargetTemperatureValuesReceived(StatefulInt16 sentValue,
                                                                     StatefulInt16 receivedValue) {
        // Requires an exact match: sent 22 and received 22 accept, and received 21 rejects. The
        // sent value is non-null because of the caller's check, and the received one was just set
        // from the cast event.
        return sentValue.getValue() == receivedValue.getValue();
    }

}
