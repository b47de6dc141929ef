/*
 * Checks the service over its whole life on a ServiceBus: what happens when the vehicle never
 * answers, and how reports are resent until acknowledged. It also checks how known vehicle values
 * survive a stop and a restart through the RPC shared preferences, and how switching report topics
 * off and on through ConfigurationManager controls publishing. Reports are told apart by the
 * message_id the helpers extract, and each test stops its bus afterwards.
 */
package onlineservices.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coreservices.configuration.ConfigurationManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mindroid.content.Context;
import mindroid.content.SharedPreferences;

import onlineservices.rpc.reports.SharedPreferencesFieldNames;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.RemotePreTripClimatisation.Cloud;

/**
 * Service lifecycle: the initialization timeout, storing and reading back at stop and start, report
 * topic states and report acknowledgements.
 */
class LifecycleTest {

    /**
     * Captures the quoted id after message_id:, e.g. abc from message_id: "abc".
     */
    private static final Pattern MESSAGE_ID = Pattern.compile("message_id: \"([^\"]+)\"");
    /** APP_RPC_FAILEDTIMEOUT as a report carries it. */
    private static final String TIMEOUT = "{ value: 11 }";

    @TempDir
    File mPreferencesDir;

    private ServiceBus mBus;

    @AfterEach
    void stop() throws InterruptedException {
        mBus.stop();
    }

    /**
     * Runs about 85 s: the 60 s vehicle timeout, then one 20 s acknowledgement timeout of the
     * reports it sends, by which the temperature report of the start has had its three resends.
     */
    @Test
    void silentVehicleTimesOutInitializationAndUnacknowledgedReportsAreResentThreeTimes() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).start();
        // The first temperature report goes out at start; its id is followed through the resends.
        String temperatureId = messageId(mBus.await("TEMPERATURE_REPORT", r -> true));
        // Waits behind the initialization job.
        mBus.send("STOP_CLIMA_JOB transaction_id: \"t1\"");

        // 65 s gives the 60 s vehicle timeout some slack; the state report then carries code 11.
        ServiceBus.Received state = mBus.await("STATE_REPORT", r -> true, Duration.ofSeconds(65));
        assertTrue(state.text.contains("error_code " + TIMEOUT), state.text);
        ServiceBus.Received heating = mBus.await("WINDOW_HEATING_STATE_REPORT", r -> true);
        assertTrue(heating.text.contains("window_heating_error_code " + TIMEOUT), heating.text);
        mBus.await("SETTINGS_REPORT", r -> true);
        // The initialization has ended: the queued job runs now, not before.
        ServiceBus.Received request = mBus.await("START_STOP_CLIMA_REQ", r -> r.text.equals("false"));
        // The request's position in received shows it came after the initialization reports.
        assertTrue(mBus.received().indexOf(request) > mBus.received().indexOf(state), mBus.received().toString());

        // Acknowledges only the state report; the window heating report stays unacknowledged and
        // is resent under the same message id.
        mBus.send("STATE_REPORT_ACK " + messageId(state));
        String heatingId = messageId(heating);
        // r != heating skips the first copy, which also contains the id.
        mBus.await("WINDOW_HEATING_STATE_REPORT", r -> r != heating && r.text.contains(heatingId),
                Duration.ofSeconds(25));
        // The acknowledged state report was sent once and never again.
        assertEquals(1, count("STATE_REPORT", messageId(state)));
        // Sent at the start, then again 20, 40 and 60 s later, and no more.
        mBus.assertNone("TEMPERATURE_REPORT", r -> count("TEMPERATURE_REPORT", temperatureId) > 4,
                Duration.ofSeconds(3));
        assertEquals(4, count("TEMPERATURE_REPORT", temperatureId));
    }

    @Test
    void stopStoresKnownValuesAndNextStartReadsThemBackWhenTheBusHasNone() throws Exception {
        // Extra answers for values the stored set must include, among them clamp 15 and the
        // outdoor temperature.
        mBus = new ServiceBus(mPreferencesDir).startInitialized("CLAMP_15 true,0", "CLIMA_SETUP_STATUS 56",
                "OUTDOOR_TEMPERATURE 0,2950,0,2930,0", "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        mBus.stop();

        // Reads the same preferences the service wrote when it stopped.
        SharedPreferences stored = new Context(mPreferencesDir).getSharedPreferences("RPC", Context.MODE_PRIVATE);
        assertNotNull(stored.getString("timestamp", null));
        // Values not passed above, such as the remaining time 30 and target temperature 220,0,
        // reach the store through startInitialized.
        Map.of(SharedPreferencesFieldNames.Clamp15, "true,0",
                SharedPreferencesFieldNames.ParkHeaterClimaMode, "0,0",
                SharedPreferencesFieldNames.ParkHeaterRemainingTime, "30",
                SharedPreferencesFieldNames.TargetTemperature, "220,0",
                SharedPreferencesFieldNames.ClimaWithoutExtSupplyStatus, "true",
                SharedPreferencesFieldNames.UnlockClimatingSetup, "false,0",
                SharedPreferencesFieldNames.ExtendedConditioningSetup, "0,true,true,false,false",
                SharedPreferencesFieldNames.OutdoorTemperature, "0,2950,0,2930,0",
                SharedPreferencesFieldNames.AdditionalWindowHeatingCurrentState, "true,0",
                SharedPreferencesFieldNames.ClimaSetup, "56")
                .forEach((key, value) -> assertEquals(value, stored.getString(key, null), key));

        // A fresh bus: the remaining time of the first state report can only come from the store.
        mBus = new ServiceBus(mPreferencesDir).start();
        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        mBus.await("STATE_REPORT", r -> r.text.contains("clima_mode_reason { value: 2 }")
                && r.text.contains("remaining_climate_time_in_minutes { value: 30 }"));
    }

    @Test
    void reportTopicSwitchedOffPublishesNothingAndSwitchedOnPublishesTheCurrentReportAtOnce() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();
        ConfigurationManager configuration = new ConfigurationManager();
        List<PubSubTopic> reports = List.of(Cloud.STATE_REPORT, Cloud.SETTINGS_REPORT, Cloud.TEMPERATURE_REPORT,
                Cloud.WINDOW_HEATING_STATE_REPORT);
        // All four report topics are switched off before any vehicle change.
        reports.forEach(topic -> configuration.setState(topic, false));

        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        mBus.send("TARGET_TEMPERATURE_STATUS 230,0");
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        // Each message changes what one of the four reports would carry.
        mBus.send("PARK_HEATER_ERROR_REASON 2,0");
        // Past the 5 s debouncing after which the state and settings reports would go out.
        mBus.assertNone("STATE_REPORT", r -> true, Duration.ofSeconds(7));
        reports.forEach(topic -> assertEquals(List.of(), mBus.received(topic.getName())));

        Map<PubSubTopic, String> current = Map.of(Cloud.STATE_REPORT, "clima_mode_reason { value: 2 }",
                Cloud.SETTINGS_REPORT, "temperature { value: 230 }",
                Cloud.TEMPERATURE_REPORT, "error_code { value: 2 }",
                Cloud.WINDOW_HEATING_STATE_REPORT, "WINDOW_HEATING_STATE_ON");
        // Each topic, once switched back on, must publish its current content within 2 s without
        // any new vehicle message.
        for (PubSubTopic topic : reports) {
            configuration.setState(topic, true);
            mBus.await(topic.getName(), r -> r.text.contains(current.get(topic)), Duration.ofSeconds(2));
        }
    }

    /**
     * Every copy of a report shares its message id, so this counts how often that report was sent.
     */
    private long count(String topic, String messageId) {
        // messageId must not be null here, since calling equals on a null id throws.
        return mBus.received(topic).stream().filter(r -> messageId.equals(messageId(r))).count();
    }

    private static String messageId(ServiceBus.Received report) {
        Matcher matcher = MESSAGE_ID.matcher(report.text);
        // Returns null when a report has no message_id.
        return matcher.find() ? matcher.group(1) : null;
    }
}
