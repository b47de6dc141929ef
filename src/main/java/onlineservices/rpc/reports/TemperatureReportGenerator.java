/*
 * Maps a temperature report input to a TTRPCCOTemperatureReportV2, stamping a fresh UTC capture
 * time and the input's acknowledgement id, and copying the transaction id and park heater error
 * reason only when they are present.
 */
package onlineservices.rpc.reports;

import com.google.protobuf.StringValue;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRPCCOTemperatureReportV2;

import java.util.Optional;

import onlineservices.rpc.reports.inputs.TemperatureReportInput;

final class TemperatureReportGenerator {
    private TemperatureReportGenerator() {
    }

    static TTRPCCOTemperatureReportV2 generate (final TemperatureReportInput data){
        final var reportBuilder = TTRPCCOTemperatureReportV2.newBuilder()
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

        // Null inputs leave their protobuf fields unset instead of writing defaults; for example,
        // a missing error reason means the message carries no errorCode field.
        Optional.ofNullable(data.getTransactionId())
                .ifPresent(val -> reportBuilder.setTransactionId(createStringValue(val)));
        Optional.ofNullable(data.getParkHeaterErrorReason())
                .ifPresent(val -> reportBuilder.setErrorCode(ProtobufFactories.createInt32ValueFromLong(val.getValue())));

        return reportBuilder.build();
    }

    private static StringValue createStringValue(final String value){
        return StringValue.newBuilder().setValue(value).build();
    }
}
