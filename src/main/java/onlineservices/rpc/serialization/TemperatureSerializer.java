/*
 * Converts a Temperature to and from five comma-separated fields: its state, then value and state
 * of the outside temperature, then value and state of the passenger cabin temperature.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.StatefulInt64;
import domain.vehicle.v1.models.Temperature;

import java.util.Arrays;

public class TemperatureSerializer implements IFieldSerializer<Temperature> {
    @Override
    public String serialize(Temperature src) {
        // state,oti,otis,pcti,pctis
        return String.join(
            ",",
            Arrays.asList(
                NumericalMappings.longToString(src.getState()),
                NumericalMappings.longToString(src.getOutsideTemperature(), StatefulInt64::getValue),
                NumericalMappings.shortToString(src.getOutsideTemperature(), StatefulInt64::getState),
                NumericalMappings.longToString(src.getPassengerCabinTemperature(), StatefulInt64::getValue),
                NumericalMappings.shortToString(src.getPassengerCabinTemperature(), StatefulInt64::getState)
            )
        );
    }

    @Override
    public Temperature deserialize(String src) {
        String[] split = src.split(",");

        int i = 0;
        Temperature result = new Temperature();
        result.setState(NumericalMappings.stringToShort(split[i++]));
        // Arguments evaluate left to right, so this call reads indexes 1 then 2, and the next
        // reads 3 then the final 4.
        result.setOutsideTemperature(parseStatefulInt64(split[i++], split[i++]));
        result.setPassengerCabinTemperature(parseStatefulInt64(split[i++], split[i]));

        return result;
    }

    private StatefulInt64 parseStatefulInt64(String value, String state) {
        // Only when both texts are the literal "null" is the pair read as absent; one "null"
        // beside a number still goes to the parsers.
        if ("null".equals(value) && "null".equals(state)) {
            return null;
        }

        return new StatefulInt64(
            NumericalMappings.stringToLong(value),
            NumericalMappings.stringToShort(state)
        );
    }
}
