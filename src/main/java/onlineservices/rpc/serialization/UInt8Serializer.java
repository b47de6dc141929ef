/*
 * Converts a UInt8 to and from the decimal text of its value.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;

import domain.vehicle.v1.models.UInt8;

public class UInt8Serializer implements IFieldSerializer<UInt8> {
    @Override
    public String serialize(UInt8 src) {
        return String.valueOf(src.getValue());
    }

    @Override
    public UInt8 deserialize(String src) {
        // Short.valueOf throws NumberFormatException outside -32768 to 32767.
        return new UInt8(Short.valueOf(src));
    }
}
