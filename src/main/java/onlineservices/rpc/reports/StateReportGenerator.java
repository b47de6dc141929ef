/*
 * Builds the V2 clima state report from a state report input and serves as the report mapper in
 * StateReportSender. The capture time and acknowledgement id are always set. Optional values are
 * wrapped with ProtobufFactories, so an absent value stays unset instead of appearing as zero.
 */
package onlineservices.rpc.reports;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRPCCOClimaStateReportV2;

import java.util.Optional;

import onlineservices.rpc.reports.inputs.StateReportInput;

final class StateReportGenerator {
    private StateReportGenerator() {
    }

    /**
     * Transaction id, clima mode, remaining time and error code are optional: a null input leaves
     * the wrapper fields unset.
     */
    static TTRPCCOClimaStateReportV2 generate(final StateReportInput data) {
        final var reportBuilder = TTRPCCOClimaStateReportV2.newBuilder()
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

        Optional.ofNullable(data.getTransactionId())
                .ifPresent(value -> reportBuilder.setTransactionId(ProtobufFactories.createStringValue(value)));
        // One mode object fills two fields, reason and status, so either both are set or neither
        // is.
        Optional.ofNullable(data.getMode())
                .ifPresent(value -> reportBuilder
                        .setClimaModeReason(ProtobufFactories.createInt32ValueFromLong(value.getReason()))
                        .setClimaModeStatus(ProtobufFactories.createInt32ValueFromLong(value.getStatus())));
        // The remaining time is unwrapped with getValue before being rewrapped as an int32
        // wrapper.
        Optional.ofNullable(data.getRemainingTimeInMinutes())
                .ifPresent(value -> reportBuilder.setRemainingClimateTimeInMinutes(
                        ProtobufFactories.createInt32ValueFromLong(value.getValue())));
        // The error code field carries the error code's id.
        Optional.ofNullable(data.getClimaStateError())
                .ifPresent(value -> reportBuilder.setErrorCode(ProtobufFactories.createInt32ValueFromLong(value.getId())));

        return reportBuilder.build();
    }
}
