/*
 * Converts a HeaterClimaMode to and from two comma-separated shorts, reason first and status
 * second; deserialize reads them back in that same order.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.HeaterClimaMode;

import java.util.Arrays;

public class HeaterClimaModeSerializer implements IFieldSerializer<HeaterClimaMode> {
    @Override
    public String serialize(HeaterClimaMode src) {
        return String.join(",", Arrays.asList(
            NumericalMappings.shortToString(src.getReason()),
            NumericalMappings.shortToString(src.getStatus())
        ));
    }

    @Override
    public HeaterClimaMode deserialize(String src) {
        String[] split = src.split(",");

        int i = 0;
        // Index 0 supplies the reason and index 1 the status; any fields after the second are
        // ignored.
        return new HeaterClimaMode(
            NumericalMappings.stringToShort(split[i++]),
            NumericalMappings.stringToShort(split[i])
        );
    }
}
