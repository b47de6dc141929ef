/*
 * Converts a Bool to and from the text true or false.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;

import domain.vehicle.v1.models.Bool;

public class BoolSerializer implements IFieldSerializer<Bool> {
    @Override
    public String serialize(Bool src) {
        return Boolean.toString(src.getValue());
    }

    @Override
    public Bool deserialize(String src) {
        // Any text other than true, in any letter case, reads as false.
        return new Bool(Boolean.valueOf(src));
    }
}
