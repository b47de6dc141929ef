/*
 * Converts an ExtendedConditioningSetup to and from five comma-separated fields: the state as a
 * short, then the enabled flags for front left, front right, rear left and rear right.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.ExtendedConditioningSetup;

import java.util.Arrays;

public class ExtendedConditioningSetupSerializer implements IFieldSerializer<ExtendedConditioningSetup> {
    @Override
    public String serialize(ExtendedConditioningSetup src) {
        return String.join(",", Arrays.asList(
            NumericalMappings.shortToString(src.getState()),
            Boolean.toString(src.getIsEnabledFrontLeft()),
            Boolean.toString(src.getIsEnabledFrontRight()),
            Boolean.toString(src.getIsEnabledRearLeft()),
            Boolean.toString(src.getIsEnabledRearRight())
        ));
    }

    @Override
    public ExtendedConditioningSetup deserialize(String src) {
        String[] split = src.split(",");

        int i = 0;
        // Java evaluates arguments left to right, so i++ hands out indexes 0 to 3 and the last
        // field reads index 4; fewer than five fields throws ArrayIndexOutOfBoundsException.
        return new ExtendedConditioningSetup(
            NumericalMappings.stringToShort(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i++]),
            Boolean.valueOf(split[i])
        );
    }
}
