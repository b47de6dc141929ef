/*
 * Stores eleven climatisation and window-heating values under the same types that
 * ClimatizationStateData uses for them, without job bookkeeping, error codes, transaction id or
 * clima setup. Each getter returns exactly what the matching setter stored, with no checks or
 * conversion. Every field starts null.
 */
package onlineservices.rpc.data;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;
import domain.vehicle.v1.models.StatefulUInt8;
import domain.vehicle.v1.models.Temperature;
import domain.vehicle.v1.models.UInt8;

/**
 * Defines no equals or hashCode, so two instances compare by identity even when their values
 * match.
 */
public class LastReportedToBackend {

    private StatefulBool mAdditionalWindowHeatingSetup;
    private Bool mClimaWithoutExtSupplyState;
    private ExtendedConditioningSetup mExtendedConditioningSetup;
    private StatefulInt16 mTargetTemperature;
    private StatefulBool mClimatisationAtUnlock;
    /**
     * Holds the value that ClimatizationStateData calls mode.
     */
    private HeaterClimaMode mHeaterClimaMode;
    private Temperature mTemperature;
    private Bool mWindowHeatingStatus;
    private StatefulBool mAdditionalWindowHeatingCurrentState;
    /**
     * Kept as the raw stateful reason, not mapped to an ErrorCode the way monitoring copies are.
     */
    private StatefulUInt8 mParkHeaterErrorReason;
    private UInt8 mRemainingTimeInMinutes;

    /**
     * Package-private, so only code in onlineservices.rpc.data can create instances; nothing is
     * initialised, so a getter called before its setter returns null.
     */
    LastReportedToBackend() {}

    public StatefulBool getAdditionalWindowHeatingSetup() {
        return mAdditionalWindowHeatingSetup;
    }

    public void setAdditionalWindowHeatingSetup(StatefulBool additionalWindowHeatingSetup) {
        mAdditionalWindowHeatingSetup = additionalWindowHeatingSetup;
    }

    public Bool getClimaWithoutExtSupplyState() {
        return mClimaWithoutExtSupplyState;
    }

    public void setClimaWithoutExtSupplyState(Bool climaWithoutExtSupplyState) {
        mClimaWithoutExtSupplyState = climaWithoutExtSupplyState;
    }

    public ExtendedConditioningSetup getExtendedConditioningSetup() {
        return mExtendedConditioningSetup;
    }

    public void setExtendedConditioningSetup(ExtendedConditioningSetup extendedConditioningSetup) {
        mExtendedConditioningSetup = extendedConditioningSetup;
    }

    public StatefulInt16 getTargetTemperature() {
        return mTargetTemperature;
    }

    public void setTargetTemperature(StatefulInt16 targetTemperature) {
        mTargetTemperature = targetTemperature;
    }

    public StatefulBool getClimatisationAtUnlock() {
        return mClimatisationAtUnlock;
    }

    public void setClimatisationAtUnlock(StatefulBool climatisationAtUnlock) {
        mClimatisationAtUnlock = climatisationAtUnlock;
    }

    public HeaterClimaMode getHeaterClimaMode() {
        return mHeaterClimaMode;
    }

    public void setHeaterClimaMode(HeaterClimaMode heaterClimaMode) {
        mHeaterClimaMode = heaterClimaMode;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    /**
     * The parameter name differs, but the value goes into the same field that getTemperature
     * returns.
     */
    public void setTemperature(Temperature outsideTemperature) {
        mTemperature = outsideTemperature;
    }

    public Bool getWindowHeatingStatus() {
        return mWindowHeatingStatus;
    }

    public void setWindowHeatingStatus(Bool windowHeatingStatus) {
        mWindowHeatingStatus = windowHeatingStatus;
    }

    public StatefulBool getAdditionalWindowHeatingCurrentState() {
        return mAdditionalWindowHeatingCurrentState;
    }

    public void setAdditionalWindowHeatingCurrentState(StatefulBool additionalWindowHeatingCurrentState) {
        mAdditionalWindowHeatingCurrentState = additionalWindowHeatingCurrentState;
    }

    public StatefulUInt8 getParkHeaterErrorReason() {
        return mParkHeaterErrorReason;
    }

    public void setParkHeaterErrorReason(StatefulUInt8 parkHeaterErrorReason) {
        mParkHeaterErrorReason = parkHeaterErrorReason;
    }

    public void setRemainingTimeInMinutes(UInt8 remainingTimeInMinutes) {
        mRemainingTimeInMinutes = remainingTimeInMinutes;
    }

    public UInt8 getRemainingTimeInMinutes() {
        return mRemainingTimeInMinutes;
    }
}
