/*
 * Builds the backend error report from an error report input. It stamps a UTC capture time and the
 * acknowledgement message id, then fills the optional transaction id and error code.
 * ErrorReportSender uses generate as its report mapper.
 */
package onlineservices.rpc.reports;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRPCCOErrorReportV2;

import java.util.Optional;

import onlineservices.rpc.reports.inputs.ErrorReportInput;

final class ErrorReportGenerator {
    private ErrorReportGenerator() {
    }

    /**
     * The error code field carries the error code's id. A null transaction id leaves its field
     * unset.
     */
    static TTRPCCOErrorReportV2 generate(final ErrorReportInput data) {
        final var reportBuilder = TTRPCCOErrorReportV2.newBuilder()
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

        Optional.ofNullable(data.getTransactionId())
                .ifPresent(value -> reportBuilder.setTransactionId(ProtobufFactories.createStringValue(value)));
        // Unlike the transaction id, the error code is set directly from the id, not through a
        // wrapper factory.
        Optional.ofNullable(data.getErrorCode())
                .ifPresent(value -> reportBuilder.setErrorCode(value.getId()));

        return reportBuilder.build();
    }
}
