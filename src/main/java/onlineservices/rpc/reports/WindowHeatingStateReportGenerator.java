/*
 * Maps a window heating state report input to a TTRPCCOWindowHeatingStateReportV2 with a fresh UTC
 * capture time and the input's acknowledgement id, filling the optional fields only when their
 * inputs are present.
 */
package onlineservices.rpc.reports;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRPCCOWindowHeatingStateReportV2;
import domain.vehicle.v1.models.StatefulBool;

import java.util.Optional;

import onlineservices.rpc.reports.inputs.WindowHeatingStateReportInput;

final class WindowHeatingStateReportGenerator {
    private WindowHeatingStateReportGenerator(){
    }

    public static TTRPCCOWindowHeatingStateReportV2 generate(final WindowHeatingStateReportInput data){
        final var reportBuilder = TTRPCCOWindowHeatingStateReportV2.newBuilder()
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

            // The current state's boolean becomes the enum: true gives WINDOW_HEATING_STATE_ON and
            // false gives WINDOW_HEATING_STATE_OFF, while a null state leaves the field unset.
            Optional.ofNullable(data.getAdditionalWindowHeatingCurrentState())
                    .map(StatefulBool::getValue)
                    .map(value -> value
                            ? TTRPCCOWindowHeatingStateReportV2.WindowHeatingState.WINDOW_HEATING_STATE_ON
                            : TTRPCCOWindowHeatingStateReportV2.WindowHeatingState.WINDOW_HEATING_STATE_OFF
                    )
                    .ifPresent(value -> reportBuilder.setWindowHeatingState(value));

        // Without a transaction id the field stays unset, so the message carries none.
        Optional.ofNullable(data.getTransactionId())
                .ifPresent(value -> reportBuilder.setTransactionId(ProtobufFactories.createStringValue(value)));
        // The error code's id, not the object itself, is converted to an Int32 wrapper value.
        Optional.ofNullable(data.getWindowHeatingErrorCode())
                .ifPresent(value -> reportBuilder.setWindowHeatingErrorCode(ProtobufFactories.createInt32ValueFromLong(value.getId())));

        return reportBuilder.build();
    }
}
