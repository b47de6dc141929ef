// Stand-in for the unit's shared service framework (common.system.mod4): turns values into the
// text stored in shared preferences and back.
package common.system.mod4.serialization;

/**
 * The text carries no type, so reading it back needs the target class.
 */
public interface ISerializer {

    String serialize(Object src);

    <T> T deserialize(String content, Class<T> targetClazz);
}
