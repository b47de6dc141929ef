// Stand-in for the unit's shared service framework (common.system.mod4): decimal text for the
// numbers inside serialized values.
package common.system.mod4.serialization;

import java.util.function.Function;

/**
 * Numbers as decimal text and back. The getter variants give "null" for a null object.
 */
public final class NumericalMappings {

    private static final String NULL = "null";

    private NumericalMappings() {
    }

    public static String shortToString(short value) {
        return Short.toString(value);
    }

    public static short stringToShort(String text) {
        return Short.parseShort(text);
    }

    public static String longToString(long value) {
        return Long.toString(value);
    }

    public static long stringToLong(String text) {
        return Long.parseLong(text);
    }

    /** The getter's long as text, or "null" when the object is null. */
    public static <T> String longToString(T src, Function<T, Long> getter) {
        return src == null ? NULL : String.valueOf(getter.apply(src));
    }

    /** The getter's short as text, or "null" when the object is null. */
    public static <T> String shortToString(T src, Function<T, Short> getter) {
        return src == null ? NULL : String.valueOf(getter.apply(src));
    }
}
