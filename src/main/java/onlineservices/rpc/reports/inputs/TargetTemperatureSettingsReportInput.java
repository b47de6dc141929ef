/*
 * Captures the climatisation settings of a ClimatizationStateData for the settings report: target
 * temperature, climatisation without external supply, climatisation at unlock, extended
 * conditioning setup and additional window heating setup. It also keeps the transaction id and an
 * acknowledgement message id. Instances come only from createFrom, since the constructor is
 * private, and no field changes afterwards. equals and hashCode cover the six data fields;
 * toString prints all seven.
 */
package onlineservices.rpc.reports.inputs;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;

import java.util.Objects;

import onlineservices.rpc.data.ClimatizationStateData;

/**
 * Immutable input of the climatisation settings report. equals and hashCode leave the
 * acknowledgement message id out, so two inputs with the same data count as duplicates.
 */
public final class TargetTemperatureSettingsReportInput {

    private final String mAckMessageId;
    private final String mTransactionId;
    private final StatefulInt16 mTargetTemperature;
    private final Bool mClimaWithoutExtSupplyState;
    private final StatefulBool mClimatisationAtUnlock;
    private final ExtendedConditioningSetup mExtendedConditioningSetup;
    private final StatefulBool mAdditionalWindowHeatingSetup;

    private TargetTemperatureSettingsReportInput(final String ackMessageId,
                                                 final String transactionId,
                                                 final StatefulInt16 targetTemperature,
                                                 final Bool climaWithoutExtSupplyState,
                                                 final StatefulBool climatisationAtUnlock,
                                                 final ExtendedConditioningSetup extendedConditioningSetup,
                                                 final StatefulBool additionalWindowHeatingSetup) {
        // Arguments are stored as given, with no null checks, so any getter can return null.
        mAckMessageId = ackMessageId;
        mTransactionId = transactionId;
        mTargetTemperature = targetTemperature;
        mClimaWithoutExtSupplyState = climaWithoutExtSupplyState;
        mClimatisationAtUnlock = climatisationAtUnlock;
        mExtendedConditioningSetup = extendedConditioningSetup;
        mAdditionalWindowHeatingSetup = additionalWindowHeatingSetup;
    }

    /**
     * Takes the five settings and the transaction id from stateData at call time and stores the
     * references returned. A null stateData fails with a NullPointerException on the first getter;
     * ackMessageId is taken without a check.
     */
    public static TargetTemperatureSettingsReportInput createFrom(final ClimatizationStateData stateData,
                                                                  final String ackMessageId) {
        return new TargetTemperatureSettingsReportInput(ackMessageId, stateData.getTransactionId(),
                stateData.getTargetTemperature(), stateData.getClimaWithoutExtSupplyState(),
                stateData.getClimatisationAtUnlock(), stateData.getExtendedConditioningSetup(),
                stateData.getAdditionalWindowHeatingSetup());
    }

    public String getAckMessageId() {
        return mAckMessageId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public StatefulInt16 getTargetTemperature() {
        return mTargetTemperature;
    }

    public Bool getClimaWithoutExtSupplyState() {
        return mClimaWithoutExtSupplyState;
    }

    public StatefulBool getClimatisationAtUnlock() {
        return mClimatisationAtUnlock;
    }

    public ExtendedConditioningSetup getExtendedConditioningSetup() {
        return mExtendedConditioningSetup;
    }

    public StatefulBool getAdditionalWindowHeatingSetup() {
        return mAdditionalWindowHeatingSetup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TargetTemperatureSettingsReportInput that = (TargetTemperatureSettingsReportInput) o;
        // All six data fields go through Objects.equals, so two nulls match and the field types'
        // own equals decides the rest. Changing one of those equals methods changes which settings
        // report inputs count as duplicates.
        return Objects.equals(mTransactionId, that.mTransactionId)
                && Objects.equals(mTargetTemperature, that.mTargetTemperature)
                && Objects.equals(mClimaWithoutExtSupplyState, that.mClimaWithoutExtSupplyState)
                && Objects.equals(mClimatisationAtUnlock, that.mClimatisationAtUnlock)
                && Objects.equals(mExtendedConditioningSetup, that.mExtendedConditioningSetup)
                && Objects.equals(mAdditionalWindowHeatingSetup, that.mAdditionalWindowHeatingSetup);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields, in the same order as equals, so equal inputs always hash
        // alike. A field added to one of the two methods must be added to the other.
        return Objects.hash(mTransactionId, mTargetTemperature, mClimaWithoutExtSupplyState,
                mClimatisationAtUnlock, mExtendedConditioningSetup, mAdditionalWindowHeatingSetup);
    }

    @Override
    public String toString() {
        // The ack id is printed here although equality ignores it, so two inputs that compare
        // equal can still print differently.
        return "TargetTemperatureSettingsReportInput{" +
                "ackMessageId='" + mAckMessageId + '\'' +
                ", transactionId='" + mTransactionId + '\'' +
                ", targetTemperature=" + mTargetTemperature +
                ", climaWithoutExtSupplyState=" + mClimaWithoutExtSupplyState +
                ", climatisationAtUnlock=" + mClimatisationAtUnlock +
                ", extendedConditioningSetup=" + mExtendedConditioningSetup +
                ", additionalWindowHeatingSetup=" + mAdditionalWindowHeatingSetup +
                '}';
    }
}
