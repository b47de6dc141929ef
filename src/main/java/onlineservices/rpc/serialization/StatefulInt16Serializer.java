/*
 * Converts a StatefulInt16 to and from two comma-separated shorts in value,state order.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.StatefulInt16;

import java.util.Arrays;

public class StatefulInt16Serializer implements IFieldSerializer<StatefulInt16> {

    //"value,state"

    @Override
    public String serialize(StatefulInt16 src) {
        return String.join(",", Arrays.asList(
            NumericalMappings.shortToString(src.getValue()),
            NumericalMappings.shortToString(src.getState())
        ));
    }

    @Override
    public StatefulInt16 deserialize(String src) {
        String[] split = src.split(",");

        int i = 0;
        // Left-to-right argument evaluation makes index 0 the value and index 1 the state; a
        // missing second field throws ArrayIndexOutOfBoundsException.
        return new StatefulInt16(
            NumericalMappings.stringToShort(split[i++]),
            NumericalMappings.stringToShort(split[i])
        );
    }
}
