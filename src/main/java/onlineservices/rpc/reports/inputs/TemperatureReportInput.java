/*
 * Pairs the transaction id of a ClimatizationStateData with its park heater error reason, plus an
 * acknowledgement message id, as the input of the temperature report. buildFromStateData is the
 * only way to create one, and the fields never change. Equality and hash use just the transaction
 * id and the error reason.
 */
package onlineservices.rpc.reports.inputs;

import domain.vehicle.v1.models.StatefulUInt8;

import java.util.Objects;

import onlineservices.rpc.data.ClimatizationStateData;

/**
 * Immutable input of the temperature report. equals and hashCode leave the acknowledgement message
 * id out, so two inputs with the same data count as duplicates.
 */
public final class TemperatureReportInput {

    private final String mAckMessageId;
    private final String mTransactionId;
    private final StatefulUInt8 mParkHeaterErrorReason;

    private TemperatureReportInput(final String ackMessageId,
                                   final String transactionId,
                                   final StatefulUInt8 parkHeaterErrorReason) {
        mAckMessageId = ackMessageId;
        mTransactionId = transactionId;
        mParkHeaterErrorReason = parkHeaterErrorReason;
    }

    /**
     * Reads two getters of stateData, which must not be null; the error reason is kept as the
     * StatefulUInt8 it returns.
     */
    public static TemperatureReportInput buildFromStateData(final ClimatizationStateData stateData,
                                                            final String ackMessageId) {
        return new TemperatureReportInput(ackMessageId, stateData.getTransactionId(),
                stateData.getParkHeaterErrorReason());
    }

    public String getAckMessageId() {
        return mAckMessageId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public StatefulUInt8 getParkHeaterErrorReason() {
        return mParkHeaterErrorReason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TemperatureReportInput that = (TemperatureReportInput) o;
        // Compares the two data fields null-tolerantly, so two inputs with the same error reason
        // in the same transaction compare equal.
        return Objects.equals(mTransactionId, that.mTransactionId)
                && Objects.equals(mParkHeaterErrorReason, that.mParkHeaterErrorReason);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals.
        return Objects.hash(mTransactionId, mParkHeaterErrorReason);
    }

    @Override
    public String toString() {
        return "TemperatureReportInput{" +
                "ackMessageId='" + mAckMessageId + '\'' +
                ", transactionId='" + mTransactionId + '\'' +
                ", parkHeaterErrorReason=" + mParkHeaterErrorReason +
                '}';
    }
}
