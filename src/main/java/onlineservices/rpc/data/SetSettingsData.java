package onlineservices.rpc.data;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;

import java.util.HashMap;
import java.util.Map;

import static java.util.Objects.nonNull;

/**
 * Contains climatisation and window heating settings.
 * There are fields representing values of given parameters acquired from a vehicle as well as corresponding
 * fields for storing values that will be (or have been) sent to a vehicle.
 * <p>
 * Naming of values sent to a vehicle is ended with "Sent".
 */
public class SetSettingsData {

    private String mTransactionId;

    private ExtendedConditioningSetup mExtendedConditioningSetup;
    private Bool mEnableDisableClimaWithoutExtSupply;
    private StatefulBool mClimatisationAtUnlock;

    private StatefulInt16 mTargetTemperature;

    private StatefulBool mAdditionalWindowHeatingSetup;

    // error flags of the settings, keyed by setting
    private Map<String, Boolean> mSettingsErrorStates = new HashMap<>();

    // the set settings job can only complete once this is set
    private boolean mSetSettingsJobStabilityPeriodExpired;

    /**
     * A non-null "Sent" value marks that setting as part of the request; null means it was not
     * sent and is skipped by the completion check and by setDataFromVehicle.
     */
    private ExtendedConditioningSetup mExtendedConditioningSetupSent;
    private Bool mEnableDisableClimaWithoutExtSupplySent;
    private StatefulBool mClimatisationAtUnlockSent;
    private StatefulInt16 mTargetTemperatureSent;
    private StatefulBool mAdditionalWindowHeatingSetupSent;

    public boolean isErrorCodeSet() {
        // Null entries count as no error, so an empty map or a map holding only false or null
        // values gives false.
        return mSettingsErrorStates.values().stream().anyMatch(val -> val != null && val);
    }

    public boolean areDataForInitialSetSettingsReportComplete() {
        // Only the four settings listed are needed for the initial report; the additional window
        // heating setup is not required here.
        return nonNull(mExtendedConditioningSetup) && nonNull(mEnableDisableClimaWithoutExtSupply)
                && nonNull(mClimatisationAtUnlock) && nonNull(mTargetTemperature);
    }

    /**
     * @return true if every value that was sent to a vehicle has been acquired from the vehicle
     * and the stability period of the set settings job has expired.
     */
    public boolean areDataForSetSettingsJobComplete() {
        // Each setting blocks completion only if it was sent and its vehicle value is still
        // missing. If nothing was sent, the result depends only on the stability flag.
        if (nonNull(mExtendedConditioningSetupSent) && !nonNull(mExtendedConditioningSetup)) {
            return false;
        }

        if (nonNull(mEnableDisableClimaWithoutExtSupplySent) && !nonNull(mEnableDisableClimaWithoutExtSupply)) {
            return false;
        }

        if (nonNull(mClimatisationAtUnlockSent) && !nonNull(mClimatisationAtUnlock)) {
            return false;
        }

        if (nonNull(mTargetTemperatureSent) && !nonNull(mTargetTemperature)) {
            return false;
        }

        if (nonNull(mAdditionalWindowHeatingSetupSent) && !nonNull(mAdditionalWindowHeatingSetup)) {
            return false;
        }

        // Even with every sent setting acquired, the job stays incomplete until the stability
        // period has expired.
        return mSetSettingsJobStabilityPeriodExpired;
    }

    /**
     * Sets to the state data the values acquired from the vehicle for those settings that were sent to it,
     * together with the transaction id.
     *
     * @param stateData to save settings data values
     */
    public void setDataFromVehicle(ClimatizationStateData stateData) {
        // Only settings that were sent are copied. If this is called before
        // areDataForSetSettingsJobComplete returns true, an acquired value may still be null and
        // is passed on as null.
        if (nonNull(mExtendedConditioningSetupSent)) {
            stateData.setExtendedConditioningSetup(mExtendedConditioningSetup);
        }
        if (nonNull(mEnableDisableClimaWithoutExtSupplySent)) {
            stateData.setClimaWithoutExtSupplyState(mEnableDisableClimaWithoutExtSupply);
        }
        if (nonNull(mClimatisationAtUnlockSent)) {
            stateData.setClimatisationAtUnlock(mClimatisationAtUnlock);
        }
        if (nonNull(mTargetTemperatureSent)) {
            stateData.setTargetTemperature(mTargetTemperature);
        }
        if (nonNull(mAdditionalWindowHeatingSetupSent)) {
            stateData.setAdditionalWindowHeatingSetup(mAdditionalWindowHeatingSetup);
        }
        // The transaction id is always copied, even when it is null or when no setting was sent.
        stateData.setTransactionId(mTransactionId);
    }

    /**
     * @return value of the extended conditioning setup acquired from a vehicle.
     */
    public ExtendedConditioningSetup getExtendedConditioningSetup() {
        return mExtendedConditioningSetup;
    }

    /**
     * @param extendedConditioningSetup value acquired from a vehicle
     */
    public void setExtendedConditioningSetup(ExtendedConditioningSetup extendedConditioningSetup) {
        mExtendedConditioningSetup = extendedConditioningSetup;
    }

    public Bool getEnableDisableClimaWithoutExtSupply() {
        return mEnableDisableClimaWithoutExtSupply;
    }

    public void setEnableDisableClimaWithoutExtSupply(Bool enableDisableClimaWithoutExtSupply) {
        mEnableDisableClimaWithoutExtSupply = enableDisableClimaWithoutExtSupply;
    }

    public StatefulBool getClimatisationAtUnlock() {
        return mClimatisationAtUnlock;
    }

    public void setClimatisationAtUnlock(StatefulBool climatisationAtUnlock) {
        mClimatisationAtUnlock = climatisationAtUnlock;
    }

    public StatefulInt16 getTargetTemperature() {
        return mTargetTemperature;
    }

    /**
     * Target temperature that has been acquired from a vehicle
     *
     * @param temperature value acquired from a vehicle
     */
    public void setTargetTemperature(StatefulInt16 temperature) {
        mTargetTemperature = temperature;
    }

    public ExtendedConditioningSetup getExtendedConditioningSetupSent() {
        return mExtendedConditioningSetupSent;
    }

    public void setExtendedConditioningSetupSent(ExtendedConditioningSetup extendedConditioningSetupSent) {
        mExtendedConditioningSetupSent = extendedConditioningSetupSent;
    }

    public Bool getEnableDisableClimaWithoutExtSupplySent() {
        return mEnableDisableClimaWithoutExtSupplySent;
    }

    public void setEnableDisableClimaWithoutExtSupplySent(Bool enableDisableClimaWithoutExtSupplySent) {
        mEnableDisableClimaWithoutExtSupplySent = enableDisableClimaWithoutExtSupplySent;
    }

    public StatefulBool getClimatisationAtUnlockSent() {
        return mClimatisationAtUnlockSent;
    }

    public void setClimatisationAtUnlockSent(StatefulBool climatisationAtUnlockSent) {
        mClimatisationAtUnlockSent = climatisationAtUnlockSent;
    }

    public StatefulInt16 getTargetTemperatureSent() {
        return mTargetTemperatureSent;
    }

    public void setTargetTemperatureSent(StatefulInt16 targetTemperatureSent) {
        this.mTargetTemperatureSent = targetTemperatureSent;
    }

    public StatefulBool getAdditionalWindowHeatingSetup() {
        return mAdditionalWindowHeatingSetup;
    }

    public void setAdditionalWindowHeatingSetup(StatefulBool additionalWindowHeatingSetup) {
        this.mAdditionalWindowHeatingSetup = additionalWindowHeatingSetup;
    }

    public StatefulBool getAdditionalWindowHeatingSetupSent() {
        return mAdditionalWindowHeatingSetupSent;
    }

    public void setAdditionalWindowHeatingSetupSent(StatefulBool additionalWindowHeatingSetupSent) {
        this.mAdditionalWindowHeatingSetupSent = additionalWindowHeatingSetupSent;
    }

    public void updateErrorState(Boolean inErrorState, String key) {
        // A later update for the same key replaces the earlier value. A null value is stored and
        // counts as no error in isErrorCodeSet.
        mSettingsErrorStates.put(key, inErrorState);
    }

    public void resetErrorStatesMap() {
        // This assigns a new empty map, so isErrorCodeSet returns false until the next
        // updateErrorState.
        mSettingsErrorStates = new HashMap<>();
    }

    /**
     * Sets the expiration state of set settings job stability period.
     */
    public void setSetSettingsJobStabilityPeriodExpired(boolean setSettingsJobStabilityPeriodExpired) {
        this.mSetSettingsJobStabilityPeriodExpired = setSettingsJobStabilityPeriodExpired;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

}
