/*
 * Handles the per-seat extended conditioning setup reported by the vehicle. Each event is first
 * written into SetSettingsData. For default-variant vehicles, the monitoring copy on the state
 * data is also cleared at that point. Then the first matching case runs: an active set-settings
 * job with a recorded request is resolved through ExtendedConditioningSetupValidator and the
 * SetSettingsFlow accept or reject handling; during initialization with complete data, settings
 * reports are sent; otherwise a changed setup updates the monitoring copy and starts the
 * SetSettingsFlow monitoring handling. ExtendedConditioningSetupValidator and
 * hasExtendedConditioningSetupValueChanged both compare the same four seat flags.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.ExtendedConditioningSetup;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class ExtendedConditioningSetupHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow {
    private static final Logger LOG = LoggerUtil.getLogger(ExtendedConditioningSetupHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    public ExtendedConditioningSetupHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(final Object event, Bundle options, ClimatizationStateData stateData) {
        LOG.info("Processing the event in ExtendedConditioningSetupHandler.");
        if (event instanceof ExtendedConditioningSetup) {
            LOG.info("Event is instance of " + ExtendedConditioningSetup.class.getSimpleName() + ", proceeding.");
            ExtendedConditioningSetup extendedConditioningSetup = (ExtendedConditioningSetup) event;
            SetSettingsData setSettingsData = setExtendedConditioningData(stateData, extendedConditioningSetup);

            if (stateData.isProcessingSetSettingsJob()
                    && stateData.getSetSettingsData().getExtendedConditioningSetupSent() != null) {
                LOG.debug("Processing SettingsJob with new requirement");
                handleInSetSettingsContext(stateData, setSettingsData);
            } else if (stateData.isProcessingRpcServiceInitialization()  && setSettingsData.areDataForInitialSetSettingsReportComplete()) {
                LOG.debug("Processing initial set settings");

                if (hasExtendedConditioningSetupValueChanged(stateData, extendedConditioningSetup)) {
                    LOG.debug("ExtendedConditioningSetup value has changed");
                    stateData.setExtendedConditioningSetup(extendedConditioningSetup);
                }
                LOG.info("Sending settings report.");
                // Sent on every complete-data event during initialization, even when the setup is
                // unchanged.
                mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            } else if (hasExtendedConditioningSetupValueChanged(stateData, extendedConditioningSetup)) {
                LOG.debug("Processing monitoring, no jobs queued");
                stateData.setExtendedConditioningSetup(extendedConditioningSetup);
                handleInMonitoringContext(mSelfSender);
            } else {
                // Reached when no job applies and the setup matches the monitoring copy.
                LOG.debug("Job has not been recognized, aborting.");
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + ExtendedConditioningSetup.class.getSimpleName() + ".");
        }
    }

    private void handleInSetSettingsContext(ClimatizationStateData stateData, final SetSettingsData setSettingsData) {
        if (ExtendedConditioningSetupValidator.validate(setSettingsData.getExtendedConditioningSetupSent(),
                setSettingsData.getExtendedConditioningSetup())) {
            LOG.debug("Vehicle accepted new set settings request");
            handleWhenVehicleAcceptedRequest(stateData, setSettingsData, mReportsSendingFacade);
        } else {
            LOG.debug("Vehicle rejected new set settings request");
            handleWhenVehicleRejectedRequest(stateData, setSettingsData, mReportsSendingFacade);
        }
    }

    /**
     * For the default clima variant, the monitoring copy is set to null on every event. The change
     * check that follows then finds null and reports a change, so in the monitoring case the
     * received setup is stored again and monitoring is started.
     */
    private SetSettingsData setExtendedConditioningData(ClimatizationStateData stateData,
            ExtendedConditioningSetup extendedConditioningSetup) {
        SetSettingsData setSettingsData = stateData.getSetSettingsData();
        setSettingsData.setExtendedConditioningSetup(extendedConditioningSetup);

        if (RpcUtils.isDefaultClimaVariant(stateData)) {
            stateData.setExtendedConditioningSetup(null);
        }

        return setSettingsData;
    }

    /**
     * Returns true if nothing is stored yet or if any of the four seat flags differs. Example:
     * stored front-left on with the other three off, and received all off, gives true from the
     * front-left comparison alone.
     */
    private boolean hasExtendedConditioningSetupValueChanged(ClimatizationStateData stateData,
            ExtendedConditioningSetup extendedConditioningSetup) {
        ExtendedConditioningSetup currentValues = stateData.getExtendedConditioningSetup();

        if(currentValues != null) {
            return currentValues.getIsEnabledFrontLeft() != extendedConditioningSetup.getIsEnabledFrontLeft() ||
                    currentValues.getIsEnabledRearLeft() != extendedConditioningSetup.getIsEnabledRearLeft() ||
                    currentValues.getIsEnabledFrontRight() != extendedConditioningSetup.getIsEnabledFrontRight() ||
                    currentValues.getIsEnabledRearRight() != extendedConditioningSetup.getIsEnabledRearRight();
        }

        return true;
    }
}
