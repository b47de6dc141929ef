// Stand-in for the unit's shared service framework (common.system.mod4): the text form of one
// value type.
package common.system.mod4.serialization;

/**
 * @param <T> the value type
 */
public interface IFieldSerializer<T> {

    String serialize(T src);

    T deserialize(String src);
}
