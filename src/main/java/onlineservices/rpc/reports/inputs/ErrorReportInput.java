/*
 * Carries what the error report generator needs: the acknowledgement message id, the transaction
 * id and the error code. Instances are created only through build, which reads the transaction id
 * from the state data at that moment.
 */
package onlineservices.rpc.reports.inputs;

import java.util.Objects;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;

/**
 * Immutable input of the error report. equals and hashCode leave the acknowledgement message id
 * out, so two inputs with the same data count as duplicates.
 */
public final class ErrorReportInput {

    private final String mAckMessageId;
    private final String mTransactionId;
    private final ErrorCode mErrorCode;

    /**
     * Private, so the static build method is the only way to create an input.
     */
    private ErrorReportInput(final String ackMessageId,
                             final String transactionId,
                             final ErrorCode errorCode) {
        mAckMessageId = ackMessageId;
        mTransactionId = transactionId;
        mErrorCode = errorCode;
    }

    public static ErrorReportInput build(final ClimatizationStateData stateData,
                                         final ErrorCode errorCode,
                                         final String ackMessageId) {
        // The transaction id is read once here; later changes to the state data do not affect this
        // input.
        return new ErrorReportInput(ackMessageId, stateData.getTransactionId(), errorCode);
    }

    public String getAckMessageId() {
        return mAckMessageId;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ErrorReportInput that = (ErrorReportInput) o;
        // The enum codes are compared with ==, since each constant is a single instance.
        // Objects.equals treats two null transaction ids as equal.
        return Objects.equals(mTransactionId, that.mTransactionId)
                && mErrorCode == that.mErrorCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping both consistent.
        return Objects.hash(mTransactionId, mErrorCode);
    }

    @Override
    public String toString() {
        // The ack message id is printed even though equality ignores it, so two equal inputs can
        // print differently.
        return "ErrorReportInput{" +
                "ackMessageId='" + mAckMessageId + '\'' +
                ", transactionId='" + mTransactionId + '\'' +
                ", errorCode=" + mErrorCode +
                '}';
    }
}
