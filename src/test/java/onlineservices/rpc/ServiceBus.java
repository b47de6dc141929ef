package onlineservices.rpc;

import static org.junit.jupiter.api.Assertions.fail;

import host.Main;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Starts the service the way the host does and speaks to it over the bus only: it publishes as the
 * vehicle and the backend, and records what the service publishes.
 */
final class ServiceBus {

    /**
     * One message the service published, with its payload in the host's one-line form.
     */
    static final class Received {
        final String topic;
        final Object value;
        final String text;

        Received(String topic, Object value) {
            this.topic = topic;
            this.value = value;
            this.text = Main.format(value);
        }

        @Override
        public String toString() {
            return topic + " " + text;
        }
    }

    private final List<Received> mReceived = new CopyOnWriteArrayList<>();
    private final MessageBroker mBroker = new MessageBroker();
    private final File mPreferencesDir;
    private Main mHost;

    ServiceBus(File preferencesDir) {
        mPreferencesDir = preferencesDir;
    }

    ServiceBus start() throws InterruptedException {
        Thread tester = Thread.currentThread();
        mHost = Main.start(mPreferencesDir, (topic, value, extras) -> {
            if (Thread.currentThread() != tester) {
                mReceived.add(new Received(topic.getName(), value));
            }
        });
        return this;
    }

    /**
     * Starts and answers the initialization as a default-variant vehicle (extra answers first), then
     * waits for the initial settings report, which ends the initialization.
     */
    ServiceBus startInitialized(String... extraAnswers) throws Exception {
        start();
        for (String answer : extraAnswers) {
            send(answer);
        }
        send("PARK_HEATER_REMAINING_TIME 30");
        send("PARK_HEATER_CLIMA_MODE 0,0");
        send("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS true");
        send("UNLOCK_CLIMATING_SETUP_STATUS false,0");
        send("EXTENDED_CONDITIONING_SETUP_STATUS 0,true,true,false,false");
        send("TARGET_TEMPERATURE_STATUS 220,0");
        await("SETTINGS_REPORT", r -> true);
        mReceived.clear();
        return this;
    }

    void stop() throws InterruptedException {
        mHost.stop();
    }

    /**
     * Publishes one console line, "TOPIC PAYLOAD", on the bus.
     */
    void send(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        PubSubTopic topic = PubSubTopic.forName(parts[0]);
        mBroker.publish(topic, Main.parse(topic, parts.length > 1 ? parts[1] : ""));
    }

    List<Received> received() {
        return mReceived;
    }

    List<Received> received(String topic) {
        return mReceived.stream().filter(r -> r.topic.equals(topic)).collect(Collectors.toList());
    }

    void clear() {
        mReceived.clear();
    }

    Received await(String topic, Predicate<Received> condition) throws InterruptedException {
        return await(topic, condition, Duration.ofSeconds(15));
    }

    /**
     * Polls until the service has published a matching message on the topic, or fails at the
     * deadline.
     */
    Received await(String topic, Predicate<Received> condition, Duration timeout) throws InterruptedException {
        long deadline = System.nanoTime() + timeout.toNanos();
        while (System.nanoTime() < deadline) {
            for (Received received : mReceived) {
                if (received.topic.equals(topic) && condition.test(received)) {
                    return received;
                }
            }
            Thread.sleep(20);
        }
        fail("No " + topic + " within " + timeout + "; received: " + mReceived);
        return null;
    }

    /**
     * Polls until the deadline and fails as soon as the service publishes a matching message.
     */
    void assertNone(String topic, Predicate<Received> condition, Duration during) throws InterruptedException {
        long deadline = System.nanoTime() + during.toNanos();
        while (System.nanoTime() < deadline) {
            for (Received received : mReceived) {
                if (received.topic.equals(topic) && condition.test(received)) {
                    fail("Unexpected " + received);
                }
            }
            Thread.sleep(20);
        }
    }
}
