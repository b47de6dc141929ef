/*
 * Converts an Integer to and from its decimal text.
 */
package onlineservices.rpc.serialization;

import common.system.mod4.serialization.IFieldSerializer;

public class IntegerSerializer implements IFieldSerializer<Integer> {
    @Override
    public String serialize(Integer src) {
        return src.toString();
    }

    @Override
    public Integer deserialize(String src) {
        // Throws NumberFormatException on text that is not an int in range.
        return Integer.valueOf(src);
    }
}
