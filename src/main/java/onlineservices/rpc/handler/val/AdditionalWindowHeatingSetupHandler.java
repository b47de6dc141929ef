/*
 * Handles the additional window heating setup value reported by the vehicle. Each StatefulBool
 * event is first written into the SetSettingsData held by ClimatizationStateData, and then one of
 * two paths runs. If a set-settings job is active and a requested value has been recorded, the
 * received value is compared with the request, and the SetSettingsFlow accept or reject handling
 * gets the reports facade. Otherwise, if the value differs from the monitoring copy kept directly
 * on the state data, that copy is updated and the SetSettingsFlow monitoring handling is started
 * with the SelfSender. The SetSettingsData copy therefore changes on every event, while the
 * monitoring copy changes only when the value changes.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.StatefulBool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class AdditionalWindowHeatingSetupHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow {
    private static final Logger LOG = LoggerUtil.getLogger(AdditionalWindowHeatingSetupHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    public AdditionalWindowHeatingSetupHandler(ReportsSendingFacade reportsSendingFacade,
                                               SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(final Object event, Bundle options, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in AdditionalWindowHeatingSetupHandler.");
        if (event instanceof StatefulBool) {
            LOG.info("Event is instance of " + StatefulBool.class.getSimpleName() + ", proceeding.");
            StatefulBool additionalWindowHeatingSetup = (StatefulBool) event;
            // Stored in SetSettingsData before branching, so the set-settings comparison below sees
            // the value just received.
            SetSettingsData updatedSetSettingsData = setAdditionalWindowHeatingSetup(climatizationStateData, additionalWindowHeatingSetup);

            // A running job with no recorded sent value falls through to the monitoring check
            // below instead of being resolved.
            if (climatizationStateData.isProcessingSetSettingsJob()
                    && updatedSetSettingsData.getAdditionalWindowHeatingSetupSent() != null) {
                LOG.debug("Processing SettingsJob with new requirement");
                handleInSetSettingContext(climatizationStateData, updatedSetSettingsData);
            } else if (checkIfAdditionalWindowHeatingSetupValueHasChanged(climatizationStateData, additionalWindowHeatingSetup)) {
                LOG.debug("additionalWindowHeatingSetup value has changed");
                LOG.debug("Processing monitoring, no jobs queued");
                climatizationStateData.setAdditionalWindowHeatingSetup(additionalWindowHeatingSetup);
                handleInMonitoringContext(mSelfSender);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + StatefulBool.class.getSimpleName() + ".");
        }
    }

    /**
     * Acceptance is decided only by comparing the requested value with what the vehicle now
     * reports; no retry or timeout is handled here.
     */
    private void handleInSetSettingContext(ClimatizationStateData climatizationStateData, final SetSettingsData updatedSetSettingsData) {
        if (validateIfDesiredAdditionalWindowHeatingSetupValueReceived(updatedSetSettingsData.getAdditionalWindowHeatingSetupSent(),
                updatedSetSettingsData.getAdditionalWindowHeatingSetup())) {
            LOG.debug("Vehicle accepted new set settings request");
            handleWhenVehicleAcceptedRequest(climatizationStateData, updatedSetSettingsData, mReportsSendingFacade);
        } else {
            LOG.debug("Vehicle rejected new set settings request");
            handleWhenVehicleRejectedRequest(climatizationStateData, updatedSetSettingsData, mReportsSendingFacade);
        }
    }

    /**
     * Both the value and the state must match. Example: sent (true, S) against received (true, T)
     * counts as rejected. The sent value is non-null because of the caller's check.
     */
    private boolean validateIfDesiredAdditionalWindowHeatingSetupValueReceived(StatefulBool sentAdditionalWindowHeatingSetup,
            StatefulBool receivedAdditionalWindowHeatingSetup) {
        return sentAdditionalWindowHeatingSetup.getValue() == receivedAdditionalWindowHeatingSetup.getValue() &&
                sentAdditionalWindowHeatingSetup.getState() == receivedAdditionalWindowHeatingSetup.getState();
    }

    /**
     * Returns the same SetSettingsData instance held by the state data, so the write is visible to
     * all later reads in handle.
     */
    private SetSettingsData setAdditionalWindowHeatingSetup(ClimatizationStateData climatizationStateData, StatefulBool additionalWindowHeatingSetup) {
        SetSettingsData setSettingsData = climatizationStateData.getSetSettingsData();
        setSettingsData.setAdditionalWindowHeatingSetup(additionalWindowHeatingSetup);
        return setSettingsData;
    }

    /**
     * Only the value is compared, so a report whose state alone differs counts as unchanged and
     * triggers nothing. A null stored setup, as before the first report, counts as changed.
     */
    private boolean checkIfAdditionalWindowHeatingSetupValueHasChanged(
            ClimatizationStateData climatizationStateData,
            StatefulBool additionalWindowHeatingSetup) {
        return climatizationStateData.getAdditionalWindowHeatingSetup() == null ||
                additionalWindowHeatingSetup.getValue() != climatizationStateData.getAdditionalWindowHeatingSetup().getValue();
    }
}
