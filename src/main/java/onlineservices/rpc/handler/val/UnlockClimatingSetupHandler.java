/*
 * Handles the climatisation-at-unlock setting (StatefulBool) reported by the vehicle, in the same
 * three-step order as TargetTemperatureHandler. The received value is recorded in SetSettingsData
 * first. A set settings job that sent this setting then compares the sent and received values and
 * reports acceptance or rejection through SetSettingsFlow. During RPC service initialization with
 * complete initial data the settings reports go out; otherwise a changed value is stored and the
 * SetSettingsFlow monitoring handling runs.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulBool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class UnlockClimatingSetupHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow {

    private static final Logger LOG = LoggerUtil.getLogger(UnlockClimatingSetupHandler.class);
    /**
     * Assigned only in the constructor; used for the initialization send and for the
     * SetSettingsFlow accept and reject calls.
     */
    private ReportsSendingFacade mReportsSendingFacade;
    /**
     * Passed to the SetSettingsFlow monitoring handling when a changed value arrives outside the
     * job and initialization contexts.
     */
    private SelfSender mSelfSender;

    public UnlockClimatingSetupHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.info("Processing the event in UnlockClimatingSetupHandler.");
        if (event instanceof StatefulBool) {
            LOG.debug("Received UnlockClimatingState " + event);
            StatefulBool climatisationAtUnlock = (StatefulBool) event;
            // Recording the value before branching lets the completeness check below count it.
            SetSettingsData setSettingsData = setClimatisationAtUnlockData(stateData, climatisationAtUnlock);
            // Requires a sent climatisation-at-unlock value; a settings job that changed only
            // other settings continues to the later branches.
            if (stateData.isProcessingSetSettingsJob() && stateData.getSetSettingsData().getClimatisationAtUnlockSent() != null) {
                LOG.debug("Processing SettingsJob with new requirement");
                handleInSetSettingsContext(stateData, setSettingsData);
            } else if (stateData.isProcessingRpcServiceInitialization() && setSettingsData.areDataForInitialSetSettingsReportComplete()) {
                LOG.debug("Processing initial set settings");
                // The state copy is updated only on a change, but the report is sent either way.
                if(checkIfUnlockClimatingSetupHasChanged(stateData, climatisationAtUnlock)) {
                    LOG.debug("climatisationAtUnlock value has changed");
                    stateData.setClimatisationAtUnlock(climatisationAtUnlock);
                }
                LOG.info("Sending setting report.");
                mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            } else if(checkIfUnlockClimatingSetupHasChanged(stateData, climatisationAtUnlock)) {
                LOG.debug("climatisationAtUnlock value has changed");
                LOG.debug("Processing monitoring, no jobs queued");
                stateData.setClimatisationAtUnlock(climatisationAtUnlock);
                handleInMonitoringContext(mSelfSender);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + StatefulBool.class.getSimpleName() + ".");
        }
    }

    private void handleInSetSettingsContext(ClimatizationStateData stateData,
                                            SetSettingsData setSettingsData) {

        if (validateIfDesiredClimatisationAtUnlockValuesReceived(setSettingsData.getClimatisationAtUnlockSent(),
                setSettingsData.getClimatisationAtUnlock())) {
            LOG.debug("Vehicle accepted new set settings request");
            handleWhenVehicleAcceptedRequest(stateData, setSettingsData, mReportsSendingFacade);
        } else {
            LOG.debug("Vehicle rejected new set settings request");
            handleWhenVehicleRejectedRequest(stateData, setSettingsData, mReportsSendingFacade);
        }
    }

    private SetSettingsData setClimatisationAtUnlockData(ClimatizationStateData stateData,
                                                         StatefulBool climatisationAtUnlock) {
        final SetSettingsData setSettingsData = stateData.getSetSettingsData();
        setSettingsData.setClimatisationAtUnlock(climatisationAtUnlock);
        return setSettingsData;
    }

    private boolean checkIfUnlockClimatingSetupHasChanged(final ClimatizationStateData stateData, final StatefulBool climatisationAtUnlock) {
        // No stored value yet counts as a change, so the first report is always taken.
        return stateData.getClimatisationAtUnlock() == null || stateData.getClimatisationAtUnlock().getValue() != climatisationAtUnlock.getValue();
    }

    private boolean validateIfDesiredClimatisationAtUnlockValuesReceived(StatefulBool valueSent,
                                                                         StatefulBool valueReceived) {
        // Accepted when the vehicle reports the value that was sent: sent true and received true
        // accepts, and sent true with received false rejects.
        return valueSent.getValue() == valueReceived.getValue();
    }
}
