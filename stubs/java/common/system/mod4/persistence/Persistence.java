// Stand-in for the unit's shared service framework (common.system.mod4): reads a value from the
// bus's last message or, failing that, from shared preferences.
package common.system.mod4.persistence;

import common.system.mod4.logger.Logger;
import common.system.mod4.serialization.ISerializer;

import mindroid.content.SharedPreferences;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Startup values: what the bus holds now wins over what was stored at the last shutdown.
 */
public class Persistence {

    private static final Logger LOG = Logger.getLogger(Persistence.class, "MOD4");

    private final MessageBroker mMessageBroker;
    private final ISerializer mSerializer;
    private final SharedPreferences mSharedPreferences;

    public Persistence(MessageBroker messageBroker, ISerializer serializer, SharedPreferences sharedPreferences) {
        mMessageBroker = messageBroker;
        mSerializer = serializer;
        mSharedPreferences = sharedPreferences;
    }

    /**
     * @return the topic's last value when it is a clazz, else the text stored under key read back
     *         as a clazz, else null (also when the stored text cannot be read)
     */
    public <T> T retrieveFromCacheOrPersistenceOrNull(PubSubTopic topic, Class<T> clazz, String key) {
        Object cached = mMessageBroker.get(topic);
        if (clazz.isInstance(cached)) {
            return clazz.cast(cached);
        }
        String stored = mSharedPreferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return mSerializer.deserialize(stored, clazz);
        } catch (RuntimeException e) {
            LOG.warn("Stored value of " + key + " cannot be read (" + e + "), using none.");
            return null;
        }
    }
}
