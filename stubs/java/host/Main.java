// Stand-in for the Mindroid host process that starts RemotePretripClimatizationService: it gives the
// service a looper thread and a base context, calls onCreate and onDestroy on that thread, and plays
// the vehicle and the backend on the bus from standard input.
package host;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import coreservices.configuration.ConfigurationManager;

import domain.vehicle.v1.models.ClimaSetupStatusInd;
import domain.vehicle.v1.models.Null;
import domain.vehicle.v1.models.StatefulUInt8;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import mindroid.content.Context;
import mindroid.os.Handler;
import mindroid.os.Looper;

import onlineservices.rpc.RemotePretripClimatizationService;
import onlineservices.rpc.serialization.RpcSerializer;

import pubsub.MessageListener;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public final class Main {

    private static final RpcSerializer SERIALIZER = new RpcSerializer();

    private final Thread mLooperThread;
    private final CountDownLatch mCreated = new CountDownLatch(1);
    private Handler mHandler;
    private RemotePretripClimatizationService mService;

    private Main(File preferencesDir) {
        mLooperThread = new Thread(() -> {
            Looper.prepare();
            mHandler = new Handler();
            mService = new RemotePretripClimatizationService();
            mService.attachBaseContext(new Context(preferencesDir));
            mService.onCreate();
            mCreated.countDown();
            Looper.loop();
        }, "rpc-looper");
    }

    /**
     * Starts the service as a freshly booted unit would: an empty bus and every topic enabled. The
     * listener is subscribed to every topic before onCreate, so it sees the initial requests.
     */
    public static Main start(File preferencesDir, MessageListener listener) throws InterruptedException {
        MessageBroker.reset();
        ConfigurationManager.reset();
        MessageBroker broker = new MessageBroker();
        PubSubTopic.all().forEach(topic -> broker.subscribe(topic, listener));
        Main host = new Main(preferencesDir);
        host.mLooperThread.start();
        host.mCreated.await();
        return host;
    }

    /**
     * Calls onDestroy on the looper thread, then ends the looper.
     */
    public void stop() throws InterruptedException {
        mHandler.post(() -> {
            mService.onDestroy();
            Looper.myLooper().quit();
        });
        mLooperThread.join();
    }

    /**
     * Parses a payload written as the console and the tests write it, by the topic's payload type.
     */
    @SuppressWarnings("unchecked")
    public static Object parse(PubSubTopic topic, String text) throws TextFormat.ParseException {
        Class<?> type = topic.getPayloadType();
        if (type == String.class) {
            return text;
        } else if (type == Null.class) {
            return new Null();
        } else if (Message.class.isAssignableFrom(type)) {
            return TextFormat.parse(text, (Class<Message>) type);
        } else if (type == StatefulUInt8.class) {
            String[] split = text.split(",");
            return new StatefulUInt8(Short.parseShort(split[0]), Short.parseShort(split[1]));
        } else if (type == ClimaSetupStatusInd.class) {
            return new ClimaSetupStatusInd(Short.parseShort(text));
        } else if (type == ChargingPlug.class) {
            String[] split = text.split(",");
            return new ChargingPlug(ChargingPlug.ConnectionState.valueOf(split[0]),
                    ChargingPlug.LockState.valueOf(split[1]), ChargingPlug.InfrastructureState.valueOf(split[2]));
        }
        return SERIALIZER.deserialize(text, type);
    }

    /**
     * Writes a payload on one line: protobuf text format, the serializer's form, or its text.
     */
    public static String format(Object value) {
        if (value instanceof Message) {
            return TextFormat.printer().emittingSingleLine(true).printToString((Message) value);
        } else if (value instanceof Null) {
            return "";
        }
        try {
            return SERIALIZER.serialize(value);
        } catch (RuntimeException notSerializable) {
            return String.valueOf(value);
        }
    }

    public static void main(String[] args) throws Exception {
        File preferencesDir = new File(System.getProperty("rpc.preferences.dir", "target/preferences"));
        Thread console = Thread.currentThread();
        // What the console itself publishes is not echoed: only the service's messages are printed.
        Main host = start(preferencesDir, (topic, value, extras) -> {
            if (Thread.currentThread() != console) {
                synchronized (System.out) {
                    String payload = format(value);
                    System.out.println(payload.isEmpty() ? topic.getName() : topic.getName() + " " + payload);
                    System.out.flush();
                }
            }
        });
        MessageBroker broker = new MessageBroker();
        ConfigurationManager configurationManager = new ConfigurationManager();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split(" ", 2);
            try {
                if (parts[0].equals("config")) {
                    String[] config = parts[1].split(" ");
                    configurationManager.setState(topicNamed(config[0]), config[1].equals("on"));
                } else {
                    PubSubTopic topic = topicNamed(parts[0]);
                    broker.publish(topic, parse(topic, parts.length > 1 ? parts[1] : ""));
                }
            } catch (Exception e) {
                System.err.println("Cannot read '" + line + "': " + e);
            }
        }
        host.stop();
    }

    private static PubSubTopic topicNamed(String name) {
        PubSubTopic topic = PubSubTopic.forName(name);
        if (topic == null) {
            throw new IllegalArgumentException("unknown topic " + name);
        }
        return topic;
    }
}
