/*
 * Captures, at one moment, the transaction id, heater clima mode, remaining minutes and clima
 * state error of a ClimatizationStateData, together with an acknowledgement message id, for the
 * clima state report. The constructor is private, so buildFromStateData is the only way to create
 * one, and every field is final. Equality and hashing use the same four data fields, and toString
 * prints all five.
 */
package onlineservices.rpc.reports.inputs;

import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.UInt8;

import java.util.Objects;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;

/**
 * Immutable input of the clima state report. equals and hashCode leave the acknowledgement message
 * id out, so two inputs with the same data count as duplicates.
 */
public final class StateReportInput {

    private final String mAckMessageId;
    private final String mTransactionId;
    private final HeaterClimaMode mMode;
    private final UInt8 mRemainingTimeInMinutes;
    private final ErrorCode mClimaStateError;

    private StateReportInput(final String ackMessageId,
                             final String transactionId,
                             final HeaterClimaMode mode,
                             final UInt8 remainingTimeInMinutes,
                             final ErrorCode climaStateError) {
        mAckMessageId = ackMessageId;
        mTransactionId = transactionId;
        mMode = mode;
        mRemainingTimeInMinutes = remainingTimeInMinutes;
        mClimaStateError = climaStateError;
    }

    /**
     * Reads each of the four getters of stateData once and keeps the references they return.
     * stateData must not be null; a null ackMessageId is stored as is.
     */
    public static StateReportInput buildFromStateData(final ClimatizationStateData stateData,
                                                      final String ackMessageId) {
        return new StateReportInput(ackMessageId, stateData.getTransactionId(), stateData.getMode(),
                stateData.getRemainingTimeInMinutes(), stateData.getClimaStateError());
    }

    public String getAckMessageId() {
        return mAckMessageId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public HeaterClimaMode getMode() {
        return mMode;
    }

    public UInt8 getRemainingTimeInMinutes() {
        return mRemainingTimeInMinutes;
    }

    public ErrorCode getClimaStateError() {
        return mClimaStateError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StateReportInput that = (StateReportInput) o;
        // Objects.equals lets two null fields match. The error code is compared with ==, so it
        // matches only when both inputs hold the same ErrorCode instance or both hold null.
        return Objects.equals(mTransactionId, that.mTransactionId)
                && Objects.equals(mMode, that.mMode)
                && Objects.equals(mRemainingTimeInMinutes, that.mRemainingTimeInMinutes)
                && mClimaStateError == that.mClimaStateError;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal inputs get equal hashes whatever
        // their ack ids.
        return Objects.hash(mTransactionId, mMode, mRemainingTimeInMinutes, mClimaStateError);
    }

    @Override
    public String toString() {
        return "StateReportInput{" +
                "ackMessageId='" + mAckMessageId + '\'' +
                ", transactionId='" + mTransactionId + '\'' +
                ", mode=" + mMode +
                ", remainingTimeInMinutes=" + mRemainingTimeInMinutes +
                ", climaStateError=" + mClimaStateError +
                '}';
    }
}
