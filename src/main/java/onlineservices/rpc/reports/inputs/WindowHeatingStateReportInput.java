/*
 * Captures the additional window heating state and the window heating error code of a
 * ClimatizationStateData, with its transaction id and an acknowledgement message id, as the input
 * of the window heating state report. The private constructor leaves buildFromStateData as the
 * single entry point, and all fields are final. Equality and hashing span the transaction id, the
 * heating state and the error code.
 */
package onlineservices.rpc.reports.inputs;

import domain.vehicle.v1.models.StatefulBool;

import java.util.Objects;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;

/**
 * Immutable input of the window heating state report. equals and hashCode leave the
 * acknowledgement message id out, so two inputs with the same data count as duplicates.
 */
public final class WindowHeatingStateReportInput {

    private final String mAckMessageId;
    private final String mTransactionId;
    private final StatefulBool mAdditionalWindowHeatingCurrentState;
    /**
     * May be null; equals and hashCode both handle that.
     */
    private final ErrorCode mWindowHeatingErrorCode;

    private WindowHeatingStateReportInput(final String ackMessageId,
                                          final String transactionId,
                                          final StatefulBool additionalWindowHeatingCurrentState,
                                          final ErrorCode windowHeatingErrorCode) {
        mAckMessageId = ackMessageId;
        mTransactionId = transactionId;
        mAdditionalWindowHeatingCurrentState = additionalWindowHeatingCurrentState;
        mWindowHeatingErrorCode = windowHeatingErrorCode;
    }

    /**
     * Reads the three values from stateData, which must not be null, at the moment of the call.
     * ackMessageId is stored unchecked.
     */
    public static WindowHeatingStateReportInput buildFromStateData(final ClimatizationStateData stateData,
                                                                   final String ackMessageId) {
        return new WindowHeatingStateReportInput(ackMessageId, stateData.getTransactionId(),
                stateData.getAdditionalWindowHeatingCurrentState(), stateData.getWindowHeatingErrorCode());
    }

    public String getAckMessageId() {
        return mAckMessageId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public StatefulBool getAdditionalWindowHeatingCurrentState() {
        return mAdditionalWindowHeatingCurrentState;
    }

    public ErrorCode getWindowHeatingErrorCode() {
        return mWindowHeatingErrorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WindowHeatingStateReportInput that = (WindowHeatingStateReportInput) o;
        // The heating state goes through Objects.equals and the error code through ==. The codes
        // therefore match only as the same ErrorCode instance or as two nulls.
        return Objects.equals(mTransactionId, that.mTransactionId)
                && Objects.equals(mAdditionalWindowHeatingCurrentState, that.mAdditionalWindowHeatingCurrentState)
                && mWindowHeatingErrorCode == that.mWindowHeatingErrorCode;
    }

    @Override
    public int hashCode() {
        // Covers the fields equals compares and no others. Adding a field to one method without
        // the other breaks the rule that equal objects have equal hashes.
        return Objects.hash(mTransactionId, mAdditionalWindowHeatingCurrentState, mWindowHeatingErrorCode);
    }

    @Override
    public String toString() {
        return "WindowHeatingStateReportInput{" +
                "ackMessageId='" + mAckMessageId + '\'' +
                ", transactionId='" + mTransactionId + '\'' +
                ", additionalWindowHeatingCurrentState=" + mAdditionalWindowHeatingCurrentState +
                ", windowHeatingErrorCode=" + mWindowHeatingErrorCode +
                '}';
    }
}
