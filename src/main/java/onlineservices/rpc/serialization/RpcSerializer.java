/*
 * Dispatches each value to a per-type field serializer held in one shared static map, so callers
 * use only this class to turn the registered vehicle model types and Integer into text and back.
 * Serialization picks the serializer from the value's runtime class, while deserialization needs
 * the target class passed in because the text carries no type.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.ISerializer;
import common.system.mod4.serialization.SerializationMap;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.ExtendedConditioningState;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;
import domain.vehicle.v1.models.Temperature;
import domain.vehicle.v1.models.UInt8;

public class RpcSerializer implements ISerializer {
    private static final SerializationMap mSerializationMap = new SerializationMap()
        .put(Bool.class, new BoolSerializer())
        .put(ExtendedConditioningState.class, new ExtendedConditioningStateSerializer())
        .put(ExtendedConditioningSetup.class, new ExtendedConditioningSetupSerializer())
        .put(HeaterClimaMode.class, new HeaterClimaModeSerializer())
        .put(StatefulInt16.class, new StatefulInt16Serializer())
        .put(StatefulBool.class, new StatefulBoolSerializer())
        .put(Temperature.class, new TemperatureSerializer())
        .put(Integer.class, new IntegerSerializer())
        .put(UInt8.class, new UInt8Serializer());

    /**
     * The map hands back a serializer typed by targetClazz, so content must already be in the
     * comma layout that serializer expects.
     */
    public <T> T deserialize(String content, Class<T> targetClazz) {
        IFieldSerializer<T> fieldSerializer = mSerializationMap.get(targetClazz);
        return fieldSerializer.deserialize(content);
    }

    @Override
    public String serialize(Object src) {
        // src.getClass() throws NullPointerException for a null src, before any lookup happens.
        IFieldSerializer fieldSerializer = mSerializationMap.get(src.getClass());

        return fieldSerializer.serialize(src);
    }
}
