/*
 * Builds the V3 clima settings report from a settings report input and serves as the report mapper
 * for the settings report sender. The transaction id, climatisation without HV power and
 * temperature are set as separate top-level fields. Unlock climatisation, additional window
 * heating and the four zone flags are grouped into one element settings message, which is attached
 * only when one of its three sources is non-null.
 */
package onlineservices.rpc.reports;

import com.google.protobuf.BoolValue;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRPCCOClimaSettingsReportV3;
import domain.backend.proto.TTRPCCTSetClimaSettingsV2;
import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.StatefulBool;

import java.util.Optional;

import onlineservices.rpc.reports.inputs.TargetTemperatureSettingsReportInput;

final class TargetTemperatureSettingsReportGenerator {
    private TargetTemperatureSettingsReportGenerator() {
    }

    /**
     * Every setting is optional: an unknown (null) value leaves its field unset. The element
     * settings are set only when at least one of their values is known.
     */
    static TTRPCCOClimaSettingsReportV3 generate(final TargetTemperatureSettingsReportInput data) {
        final var reportBuilder = TTRPCCOClimaSettingsReportV3.newBuilder()
                .setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp())
                .setMessageId(data.getAckMessageId());

        Optional.ofNullable(data.getTransactionId())
                .ifPresent(value -> reportBuilder.setTransactionId(ProtobufFactories.createStringValue(value)));
        // The vehicle Bool is unwrapped to a boolean and rewrapped as a protobuf BoolValue. The
        // climatisation without external supply state feeds the climatisation without HV power
        // field.
        Optional.ofNullable(data.getClimaWithoutExtSupplyState())
                .map(Bool::getValue)
                .ifPresent(value -> reportBuilder.setClimatisationWithoutHvPower(createBoolValue(value)));
        // The target temperature value is sent as an int32 wrapper.
        Optional.ofNullable(data.getTargetTemperature())
                .ifPresent(value -> reportBuilder.setTemperature(ProtobufFactories.createInt32ValueFromLong(value.getValue())));

        final StatefulBool climatisationAtUnlock = data.getClimatisationAtUnlock();
        final StatefulBool additionalWindowHeatingSetup = data.getAdditionalWindowHeatingSetup();
        final ExtendedConditioningSetup extendedConditioningSetup = data.getExtendedConditioningSetup();
        // Example: with only the extended conditioning setup present, the element settings carry
        // the four zone flags but no unlock or mirror heating field.
        if (climatisationAtUnlock != null || additionalWindowHeatingSetup != null || extendedConditioningSetup != null) {
            final var elementSettingsBuilder = TTRPCCTSetClimaSettingsV2.ClimatisationElementSettings.newBuilder();
            Optional.ofNullable(climatisationAtUnlock)
                    .map(StatefulBool::getValue)
                    .ifPresent(value -> elementSettingsBuilder.setIsClimatisationAtUnlock(createBoolValue(value)));
            // The mirror heating flag carries the additional window heating setup.
            Optional.ofNullable(additionalWindowHeatingSetup)
                    .map(StatefulBool::getValue)
                    .ifPresent(value -> elementSettingsBuilder.setIsMirrorHeatingEnabled(createBoolValue(value)));
            // The four zone flags come from one object with no per-zone check, so a present setup
            // always sets all four.
            if (extendedConditioningSetup != null) {
                elementSettingsBuilder
                        .setZoneFrontLeftEnabled(createBoolValue(extendedConditioningSetup.getIsEnabledFrontLeft()))
                        .setZoneFrontRightEnabled(createBoolValue(extendedConditioningSetup.getIsEnabledFrontRight()))
                        .setZoneRearLeftEnabled(createBoolValue(extendedConditioningSetup.getIsEnabledRearLeft()))
                        .setZoneRearRightEnabled(createBoolValue(extendedConditioningSetup.getIsEnabledRearRight()));
            }
            // Built and attached inside the branch, so the report has no element settings when all
            // three sources are null.
            reportBuilder.setClimatisationElementSettings(elementSettingsBuilder.build());
        }

        return reportBuilder.build();
    }

    /**
     * Wrapping in BoolValue keeps a false value present in the report rather than
     * indistinguishable from unset.
     */
    private static BoolValue createBoolValue(final boolean value) {
        return BoolValue.newBuilder().setValue(value).build();
    }
}
