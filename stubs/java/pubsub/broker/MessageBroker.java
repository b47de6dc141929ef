// Stand-in for the unit's pub/sub message broker: every instance is a client of one bus per
// process, which keeps the last value of each topic and calls subscribers synchronously.
package pubsub.broker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mindroid.os.Bundle;

import pubsub.MessageListener;
import pubsub.PubSubTopic;

public class MessageBroker {

    private static final Map<PubSubTopic, Object> sLastValues = new ConcurrentHashMap<>();
    private static final Map<PubSubTopic, CopyOnWriteArrayList<MessageListener>> sSubscribers = new ConcurrentHashMap<>();

    public void publish(PubSubTopic topic, Object value) {
        publish(topic, value, null);
    }

    /** Stores the value as the topic's last one, then calls each subscriber on this thread. */
    public void publish(PubSubTopic topic, Object value, Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        if (value != null) {
            sLastValues.put(topic, value);
        } else {
            sLastValues.remove(topic);
        }
        List<MessageListener> listeners = sSubscribers.get(topic);
        if (listeners != null) {
            for (MessageListener listener : listeners) {
                listener.onMessage(topic, value, bundle);
            }
        }
    }

    /** The last value published on the topic, or null when there was none. */
    @SuppressWarnings("unchecked")
    public <T> T get(PubSubTopic topic) {
        return (T) sLastValues.get(topic);
    }

    public void subscribe(PubSubTopic topic, MessageListener listener) {
        CopyOnWriteArrayList<MessageListener> listeners = sSubscribers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
        listeners.addIfAbsent(listener);
    }

    /** Removes the listener from every topic it subscribed to. */
    public void unsubscribe(MessageListener listener) {
        for (List<MessageListener> listeners : sSubscribers.values()) {
            listeners.remove(listener);
        }
    }

    /** Empties the bus, as a freshly started process would find it. */
    public static void reset() {
        sLastValues.clear();
        sSubscribers.clear();
    }
}
