/*
 * Handles a cloud set-climatisation-settings job against the ClimatizationStateData passed in: it
 * stores the job's transaction id, makes the job current, then rejects it or forwards changed
 * settings to the vehicle. A job with element settings in the default clima variant gets an error
 * report. A job with an out-of-range temperature or no settings gets an error and settings report.
 * Otherwise each requested setting that differs from the stored state is recorded as sent and
 * published, and delayed timeout and stabilisation events are scheduled. If nothing differs, a
 * settings report is sent at once.
 */
package onlineservices.rpc.handler.cloud;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.backend.proto.TTRPCCTSetClimaSettingsV2;
import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.SetSettingsJobStabilityEvent;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Events arrive typed as Object, so handle checks the type itself; the state data is supplied by
 * the caller on each call rather than held in a field.
 */
public class SetSettingsJobHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(SetSettingsJobHandler.class);

    /**
     * Receives one request per changed setting, each on its own vehicle request topic.
     */
    private final MessageBroker mMessageBroker;
    /**
     * Used only to schedule the delayed VehicleTimeout and SetSettingsJobStabilityEvent after at
     * least one setting was published.
     */
    private final SelfSender mSelfSender;
    /**
     * Delay before the VehicleTimeout tied to the current job is delivered.
     */
    private final Duration mVehicleTimeout;
    /**
     * Sends the error, settings, or combined reports for jobs that are rejected or need no vehicle
     * request.
     */
    private final ReportsSendingFacade mReportsSendingFacade;

    public SetSettingsJobHandler(MessageBroker messageBroker,
                                 SelfSender selfSender,
                                 Duration vehicleTimeout,
                                 ReportsSendingFacade reportsSendingFacade) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
        mVehicleTimeout = vehicleTimeout;
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.info("Processing the event in SetSettingsJobHandler.");
        if (event instanceof TTRPCCTSetClimaSettingsV2) {
            LOG.info("Received event: " + event);
            TTRPCCTSetClimaSettingsV2 setSettingsJob = (TTRPCCTSetClimaSettingsV2) event;
            // The transaction id is stored on both the state data and its set-settings data before
            // the job is assigned, so both hold this job's id before any report below is sent.
            stateData.setTransactionId(setSettingsJob.getTransactionId());
            stateData.getSetSettingsData().setTransactionId(setSettingsJob.getTransactionId());
            // The returned id is carried by the delayed VehicleTimeout scheduled further down,
            // tying that timeout to this particular job.
            CloudJobData.TimeoutId timeoutId = stateData.assignCurrentJob(setSettingsJob);
            // Element settings are refused in the default clima variant; this check runs before
            // range and emptiness validation, so such a job is rejected even when its temperature
            // is valid.
            if (setSettingsJob.hasClimatisationElementSettings() && RpcUtils.isDefaultClimaVariant(stateData)) {
                LOG.info("Error report will be sent due to climatisationElementSettings being available in the default clima mode.");
                mReportsSendingFacade.sendErrorReport(stateData, ErrorCode.APP_RPC_FAILEDREJECTED);
                // Error states in the set-settings data are cleared only on this path, after the
                // error report has been sent.
                stateData.getSetSettingsData().resetErrorStatesMap();
                stateData.removeCurrentJob(getClass());
            } else if (!isTemperatureOutOfRange(setSettingsJob) && !isSetSettingsJobEmpty(setSettingsJob)) {
                LOG.debug("Valid data received. They will be checked if contains any change. State before update: " + stateData);

                // Decides afterwards whether to wait for the vehicle or to report immediately.
                boolean settingsDataPublished = false;

                // The five checks are independent, so one job can publish on several topics; each
                // prepare call stores its value as sent in set-settings data before publish
                // receives it.
                if (isClimatisationWithoutHvPowerValueChanged(setSettingsJob, stateData)) {
                    LOG.info("Change on topic ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_REQ");
                    mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_REQ,
                            prepareEnableDisableClimaWithoutExtSupply(setSettingsJob, stateData));
                    settingsDataPublished = true;
                }
                if (isTargetTemperatureChanged(setSettingsJob, stateData)) {
                    LOG.info("Change on topic TARGET_TEMPERATURE_REQ");
                    mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.TARGET_TEMPERATURE_REQ,
                            prepareTargetTemperature(setSettingsJob, stateData));
                    settingsDataPublished = true;
                }
                if (isClimatisationAtUnlockChanged(setSettingsJob, stateData)) {
                    LOG.info("Change on topic UNLOCK_CLIMATING_SETUP_REQ");
                    mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.UNLOCK_CLIMATING_SETUP_REQ,
                            prepareUnlockClimatingSetup(setSettingsJob, stateData));
                    settingsDataPublished = true;
                }
                if (isMirrorHeatingEnabledChanged(setSettingsJob, stateData)) {
                    LOG.info("Change on topic ADDITIONAL_WINDOW_HEATING_SETUP_REQ");
                    mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_SETUP_REQ,
                            prepareAdditionalWindowHeatingSetup(setSettingsJob, stateData));
                    settingsDataPublished = true;
                }
                if (areEnabledZonesChanged(setSettingsJob, stateData)) {
                    LOG.info("Change on topic EXTENDED_CONDITIONING_SETUP_REQ");
                    mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_SETUP_REQ,
                            prepareExtendedConditioningSetup(setSettingsJob, stateData));
                    settingsDataPublished = true;
                }
                // Timeout and stabilisation events are scheduled once per job, however many topics
                // were published.
                if (settingsDataPublished) {
                    LOG.info("New value was sent to car.");
                    mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mVehicleTimeout);
                    mSelfSender.sendDelayed(new SetSettingsJobStabilityEvent(),
                            RpcConstants.SET_SETTINGS_VEHICLE_RESPONSES_STABILIZATION_TIME);
                } else {
                    LOG.info("No changes is request were found.");
                    // Nothing needs sending, so the current settings are reported with SEND_ALWAYS
                    // and the job ends at once.
                    mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_ALWAYS);
                    stateData.removeCurrentJob(getClass());
                }
            } else {
                LOG.info("Error and settings report will be sent due to temperature out of range or settings job request is empty.");
                // Invalid jobs get both the error and a settings report, unlike the
                // default-variant rejection above, which sends only the error.
                mReportsSendingFacade.sendErrorAndSettingReports(stateData, ErrorCode.APP_RPC_FAILEDREJECTED);
                stateData.removeCurrentJob(getClass());
            }
        } else {
            // An event of another type is only logged; transaction id, current job and reports are
            // left untouched.
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of "
                    + TTRPCCTSetClimaSettingsV2.class.getSimpleName() + ".");
        }
    }

    /**
     * Returns true when no extended conditioning setup is stored yet, or when any zone flag
     * present in the job differs from the stored one; zones absent from the job are not compared.
     * Example: job rear-left false, stored rear-left true, so the third check returns true.
     */
    private boolean areEnabledZonesChanged(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                           ClimatizationStateData climatizationStateData) {
        if (setSettingsJob.hasClimatisationElementSettings()) {
            TTRPCCTSetClimaSettingsV2.ClimatisationElementSettings climatisationElementSettings = setSettingsJob.getClimatisationElementSettings();
            ExtendedConditioningSetup extendedConditioningSetup = climatizationStateData.getExtendedConditioningSetup();
            // With nothing stored to compare against, any element settings count as a change.
            if (extendedConditioningSetup == null) {
                return true;
            }

            if (climatisationElementSettings.hasZoneFrontLeftEnabled()) {
                if (climatisationElementSettings.getZoneFrontLeftEnabled().getValue() != extendedConditioningSetup.getIsEnabledFrontLeft()) {
                    return true;
                }
            }

            if (climatisationElementSettings.hasZoneFrontRightEnabled()) {
                if (climatisationElementSettings.getZoneFrontRightEnabled().getValue() != extendedConditioningSetup.getIsEnabledFrontRight()) {
                    return true;
                }
            }

            if (climatisationElementSettings.hasZoneRearLeftEnabled()) {
                if (climatisationElementSettings.getZoneRearLeftEnabled().getValue() != extendedConditioningSetup.getIsEnabledRearLeft()) {
                    return true;
                }
            }

            if (climatisationElementSettings.hasZoneRearRightEnabled()) {
                if (climatisationElementSettings.getZoneRearRightEnabled().getValue() != extendedConditioningSetup.getIsEnabledRearRight()) {
                    return true;
                }
            }
        }

        // Also reached when the job carries no element settings at all.
        return false;
    }

    /**
     * True only when the job has a mirror heating flag and either no additional window heating
     * setup is stored or its value differs from the requested one.
     */
    private boolean isMirrorHeatingEnabledChanged(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                  ClimatizationStateData climatizationStateData) {
        return setSettingsJob.getClimatisationElementSettings().hasIsMirrorHeatingEnabled() && (
                climatizationStateData.getAdditionalWindowHeatingSetup() == null || climatizationStateData.getAdditionalWindowHeatingSetup().getValue() !=
                setSettingsJob.getClimatisationElementSettings().getIsMirrorHeatingEnabled().getValue()
        );
    }

    /**
     * True only when the job has an unlock flag and either no unlock climatisation state is stored
     * or its value differs.
     */
    private boolean isClimatisationAtUnlockChanged(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                   ClimatizationStateData climatizationStateData) {
        return setSettingsJob.getClimatisationElementSettings().hasIsClimatisationAtUnlock() && (
                climatizationStateData.getClimatisationAtUnlock() == null || climatizationStateData.getClimatisationAtUnlock().getValue() !=
                setSettingsJob.getClimatisationElementSettings().getIsClimatisationAtUnlock().getValue()
        );
    }

    /**
     * A job with a temperature counts as a change whenever no target temperature is stored,
     * otherwise only when the two values differ.
     */
    private boolean isTargetTemperatureChanged(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                               ClimatizationStateData climatizationStateData) {
        return setSettingsJob.hasTemperature() && (
                climatizationStateData.getTargetTemperature() == null || climatizationStateData.getTargetTemperature().getValue() !=
                setSettingsJob.getTemperature().getValue()
        );
    }

    /**
     * True only when the job has the without-HV-power flag and the stored
     * climatisation-without-external-supply state is missing or differs.
     */
    private boolean isClimatisationWithoutHvPowerValueChanged(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                              ClimatizationStateData climatizationStateData) {
        return setSettingsJob.hasClimatisationWithoutHvPower() && (
                climatizationStateData.getClimaWithoutExtSupplyState() == null || climatizationStateData.getClimaWithoutExtSupplyState().getValue() !=
                setSettingsJob.getClimatisationWithoutHvPower().getValue()
        );
    }

    /**
     * A job is empty when it has no without-HV-power flag, no temperature, and element settings
     * that are absent or carry none of the flags checked by isClimatisationElementSettingsEmpty.
     */
    private boolean isSetSettingsJobEmpty(TTRPCCTSetClimaSettingsV2 cloudJob) {
        if (!cloudJob.hasClimatisationWithoutHvPower() &&
            !cloudJob.hasTemperature() &&
            (!cloudJob.hasClimatisationElementSettings() || isClimatisationElementSettingsEmpty(cloudJob.getClimatisationElementSettings()))) {
            LOG.info("TTRPCCTSetClimaSettingsV2 job's data came in null.");
            return true;
        }
        return false;
    }

    /**
     * Empty means none of the six element flags is present; their values are not examined.
     */
    private boolean isClimatisationElementSettingsEmpty(TTRPCCTSetClimaSettingsV2.ClimatisationElementSettings climatisationElementSettings){
        return !climatisationElementSettings.hasIsClimatisationAtUnlock() &&
               !climatisationElementSettings.hasIsMirrorHeatingEnabled() &&
               !climatisationElementSettings.hasZoneFrontLeftEnabled() &&
               !climatisationElementSettings.hasZoneFrontRightEnabled() &&
               !climatisationElementSettings.hasZoneRearLeftEnabled() &&
               !climatisationElementSettings.hasZoneRearRightEnabled();
    }

    /**
     * Accepts 0 to 444 inclusive, and a job without a temperature is never out of range. Example:
     * 444 passes, 445 and -1 fail.
     */
    private boolean isTemperatureOutOfRange(TTRPCCTSetClimaSettingsV2 setClimaSettings) {
        if (setClimaSettings.hasTemperature()
                && (setClimaSettings.getTemperature().getValue() < 0 || setClimaSettings.getTemperature().getValue() > 444)) {
            LOG.warn("Temperature value of TTRPCCTSetClimaSettingsV2 came in out of range. Received value: " +
                    setClimaSettings.getTemperature().getValue());
            return true;
        }
        return false;
    }

    /**
     * Builds the unlock climatisation request from the job flag and stores that same object as the
     * sent value before it is published.
     */
    private StatefulBool prepareUnlockClimatingSetup(TTRPCCTSetClimaSettingsV2 setSettingsJob, ClimatizationStateData stateData) {
        boolean isClimatisationAtUnlock = setSettingsJob.getClimatisationElementSettings().getIsClimatisationAtUnlock().getValue();
        StatefulBool climatisationAtUnlock = new StatefulBool(isClimatisationAtUnlock, (short) 0);
        stateData.getSetSettingsData().setClimatisationAtUnlockSent(climatisationAtUnlock);
        return climatisationAtUnlock;
    }

    /**
     * Like the other prepare methods, records the request in set-settings data and returns the
     * same object for publishing.
     */
    private Bool prepareEnableDisableClimaWithoutExtSupply(TTRPCCTSetClimaSettingsV2 setSettingsJob, ClimatizationStateData stateData) {
        Bool enableDisableClima = new Bool(setSettingsJob.getClimatisationWithoutHvPower().getValue());
        stateData.getSetSettingsData().setEnableDisableClimaWithoutExtSupplySent(enableDisableClima);
        return enableDisableClima;
    }

    /**
     * Takes the mirror heating flag from the job's element settings and records the built request
     * as sent.
     */
    private StatefulBool prepareAdditionalWindowHeatingSetup(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                             ClimatizationStateData stateData) {
        StatefulBool additionalWindowHeatingSetup = new StatefulBool(
                setSettingsJob.getClimatisationElementSettings().getIsMirrorHeatingEnabled().getValue(), (short) 0);
        stateData.getSetSettingsData().setAdditionalWindowHeatingSetupSent(additionalWindowHeatingSetup);
        return additionalWindowHeatingSetup;
    }

    /**
     * The narrowing cast to short keeps the value unchanged because this runs only after
     * isTemperatureOutOfRange limited it to 0..444.
     */
    private StatefulInt16 prepareTargetTemperature(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                   ClimatizationStateData stateData) {
        int temperature = setSettingsJob.getTemperature().getValue();
        StatefulInt16 targetTemperature = new StatefulInt16();
        targetTemperature.setValue((short) temperature);
        stateData.getSetSettingsData().setTargetTemperatureSent(targetTemperature);
        return targetTemperature;
    }

    /**
     * Starts from the stored setup, or a new one when none is stored, and overwrites only the
     * zones present in the job, so unspecified zones keep the values of that starting object.
     */
    private ExtendedConditioningSetup prepareExtendedConditioningSetup(TTRPCCTSetClimaSettingsV2 setSettingsJob,
                                                                       ClimatizationStateData stateData) {
        ExtendedConditioningSetup extendedConditioningSetup = stateData.getExtendedConditioningSetup();
        if (extendedConditioningSetup == null) {
            extendedConditioningSetup = new ExtendedConditioningSetup();
        }

        TTRPCCTSetClimaSettingsV2.ClimatisationElementSettings climatisationElementSettings = setSettingsJob.getClimatisationElementSettings();
        if (climatisationElementSettings.hasZoneFrontLeftEnabled()) {
            boolean zoneFrontLeftEnabled = climatisationElementSettings.getZoneFrontLeftEnabled().getValue();
            extendedConditioningSetup.setIsEnabledFrontLeft(zoneFrontLeftEnabled);
        }

        if (climatisationElementSettings.hasZoneFrontRightEnabled()) {
            boolean zoneFrontRightEnabled = climatisationElementSettings.getZoneFrontRightEnabled().getValue();
            extendedConditioningSetup.setIsEnabledFrontRight(zoneFrontRightEnabled);
        }

        if (climatisationElementSettings.hasZoneRearLeftEnabled()) {
            boolean zoneRearLeftEnabled = climatisationElementSettings.getZoneRearLeftEnabled().getValue();
            extendedConditioningSetup.setIsEnabledRearLeft(zoneRearLeftEnabled);
        }

        if (climatisationElementSettings.hasZoneRearRightEnabled()) {
            boolean zoneRearRightEnabled = climatisationElementSettings.getZoneRearRightEnabled().getValue();
            extendedConditioningSetup.setIsEnabledRearRight(zoneRearRightEnabled);
        }

        // The merged setup, not just the changed zones, is what gets recorded as sent and
        // published.
        stateData.getSetSettingsData().setExtendedConditioningSetupSent(extendedConditioningSetup);
        return extendedConditioningSetup;
    }
}
