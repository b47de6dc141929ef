// Stand-in for the unit's shared service framework (common.system.mod4): the field serializer
// for each value class.
package common.system.mod4.serialization;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by the exact class; put returns this map so entries can be chained.
 */
public class SerializationMap {

    private final Map<Class<?>, IFieldSerializer<?>> mSerializers = new HashMap<>();

    public <T> SerializationMap put(Class<T> clazz, IFieldSerializer<T> serializer) {
        mSerializers.put(clazz, serializer);
        return this;
    }

    /**
     * @return the serializer put for exactly this class, or null
     */
    @SuppressWarnings("unchecked")
    public <T> IFieldSerializer<T> get(Class<T> clazz) {
        return (IFieldSerializer<T>) mSerializers.get(clazz);
    }
}
