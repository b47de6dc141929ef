/*
 * Converts a StatefulBool to and from "value,state", the boolean first and its short state second.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.StatefulBool;

import java.util.Arrays;
import java.util.List;

class StatefulBoolSerializer implements IFieldSerializer<StatefulBool> {
    @Override
    public String serialize(StatefulBool src) {
        // String.valueOf on the boolean writes true or false, which Boolean.valueOf reads back
        // below.
        List<String> result = Arrays.asList(String.valueOf(src.getValue()), NumericalMappings.shortToString(src.getState()));

        return String.join(",", result);
    }

    @Override
    public StatefulBool deserialize(String src) {
        String[] split = src.split(",");

        int i = 0;
        // Built through setters rather than a constructor; index 0 sets the value and index 1 the
        // state.
        StatefulBool statefulBool = new StatefulBool();
        statefulBool.setValue(Boolean.valueOf(split[i++]));
        statefulBool.setState(
            NumericalMappings.stringToShort(split[i])
        );

        return statefulBool;
    }
}
