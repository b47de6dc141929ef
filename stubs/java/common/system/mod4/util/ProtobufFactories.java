// Stand-in for the unit's shared service framework (common.system.mod4): protobuf wrapper
// values for report fields.
package common.system.mod4.util;

import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

public final class ProtobufFactories {

    private ProtobufFactories() {
    }

    /** The value narrowed to int, as an Int32Value. */
    public static Int32Value createInt32ValueFromLong(long value) {
        return Int32Value.of((int) value);
    }

    public static StringValue createStringValue(String value) {
        return StringValue.of(value);
    }
}
