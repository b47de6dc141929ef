/*
 * Converts an ExtendedConditioningState to and from five comma-separated fields: the state as a
 * short, then the active flags for front left, front right, rear left and rear right, in the same
 * layout the setup serializer uses.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.ExtendedConditioningState;

import java.util.Arrays;

public class ExtendedConditioningStateSerializer implements IFieldSerializer<ExtendedConditioningState> {
    @Override
    public String serialize(ExtendedConditioningState src) {
        return String.join(",", Arrays.asList(
            NumericalMappings.shortToString(src.getState()),
            Boolean.toString(src.getIsActiveFrontLeft()),
            Boolean.toString(src.getIsActiveFrontRight()),
            Boolean.toString(src.getIsActiveRearLeft()),
            Boolean.toString(src.getIsActiveRearRight())
        ));
    }

    @Override
    public ExtendedConditioningState deserialize(String src) {
        // String.split drops trailing empty strings, so text such as "2,true,,," yields two
        // elements and the third read throws ArrayIndexOutOfBoundsException.
        String[] split = src.split(",");

        int i = 0;
        return new ExtendedConditioningState(
            NumericalMappings.stringToShort(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i])
        );
    }
}
