/*
 * These tests start the service through ServiceBus with its initialization already answered,
 * publish vehicle and backend messages as console lines, and poll for the reports the service
 * publishes in reply. Each test keeps its bus in mBus, and stop() shuts it down after the test. A
 * test that stops the bus itself sets the field to null so it is not stopped twice. Timing is
 * checked two ways: assertDebounced measures the wait from the last change, and assertNone watches
 * for a full debouncing period plus a margin to show that nothing was sent.
 */
package onlineservices.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Monitoring: with the initialization ended and no backend job running, the reports follow what the
 * vehicle publishes.
 */
class MonitoringTest {

    /**
     * Extra initialization answers, sent before the default ones. CLIMA_SETUP_STATUS 56 is what
     * lets window heating pass the variant check in the last test.
     */
    private static final String[] EXTENDED = {"CLIMA_SETUP_STATUS 56", "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE false,0"};
    /**
     * The quiet period the tests expect between a change and its report; assertDebounced accepts
     * 300 ms less, and assertNone waits past it.
     */
    private static final Duration DEBOUNCING = Duration.ofSeconds(5);

    @TempDir
    File mPreferencesDir;

    private ServiceBus mBus;

    @AfterEach
    void stop() throws InterruptedException {
        // Null when the test already stopped and cleared the bus itself.
        if (mBus != null) {
            mBus.stop();
        }
    }

    @Test
    void changedClimaModeIsReportedOnceAfterDebouncingAndARepeatSendsNothing() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();

        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        mBus.send("PARK_HEATER_CLIMA_MODE 3,1");
        // Taken before the last send. If the debouncing restarts with each change, the report must
        // come at least 5 s after this point.
        long lastChange = System.nanoTime();
        mBus.send("PARK_HEATER_CLIMA_MODE 4,1");

        mBus.await("STATE_REPORT", r -> r.text.contains("clima_mode_reason { value: 4 } clima_mode_status { value: 1 }"));
        assertDebounced(lastChange);
        // Exactly one report means the intermediate modes 2 and 3 were absorbed by the debouncing.
        // The full received list is the failure message.
        assertEquals(1, mBus.received("STATE_REPORT").size(), mBus.received().toString());

        mBus.clear();
        // The same value as the last report is no change, so nothing may follow within 6 s.
        mBus.send("PARK_HEATER_CLIMA_MODE 4,1");
        mBus.assertNone("STATE_REPORT", r -> true, DEBOUNCING.plusSeconds(1));
    }

    @Test
    void parkHeaterErrorReasonSendsAnErrorReportPerBitAndTheStateCarriesItUntilCleared() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();

        // Reason 5 has two bits set (1 and 4), so two error reports are expected, one per bit.
        mBus.send("PARK_HEATER_ERROR_REASON 5,0");

        // The state carries the highest-priority code: control device (3) before no fuel (1).
        mBus.await("STATE_REPORT", r -> r.text.contains("error_code { value: 3 }"));
        // texts() keeps only the part after the last quote and space, so the order here is the
        // order of publishing: code 1, then 3.
        assertEquals(List.of("error_code: 1", "error_code: 3"), texts("ERROR_REPORT"));
        assertEquals(1, mBus.received("STATE_REPORT").size(), mBus.received().toString());

        mBus.clear();
        mBus.send("PARK_HEATER_ERROR_REASON 0,0");
        // Clearing is expected within 2 s, with no new error report.
        mBus.await("STATE_REPORT", r -> !r.text.contains("error_code"), Duration.ofSeconds(2));
        assertTrue(mBus.received("ERROR_REPORT").isEmpty(), mBus.received().toString());

        // A reason in an invalid state is reported as unknown (128).
        mBus.send("PARK_HEATER_ERROR_REASON 5,1");
        mBus.await("STATE_REPORT", r -> r.text.contains("error_code { value: 128 }"));
    }

    @Test
    void changedRemainingTimeIsReportedAtOnceAndAValueOver120IsNotTaken() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();

        // Remaining time skips the debouncing, so 2 s is enough to wait.
        mBus.send("PARK_HEATER_REMAINING_TIME 45");
        mBus.await("STATE_REPORT", r -> r.text.contains("remaining_climate_time_in_minutes { value: 45 }"),
                Duration.ofSeconds(2));

        // 121 is over the limit of 120. The later count of 2 shows it produced no report of its
        // own.
        mBus.send("PARK_HEATER_REMAINING_TIME 121");
        mBus.send("PARK_HEATER_REMAINING_TIME 120");
        mBus.await("STATE_REPORT", r -> r.text.contains("remaining_climate_time_in_minutes { value: 120 }"),
                Duration.ofSeconds(2));
        // 121 was handled before 120 and sent nothing.
        assertEquals(2, mBus.received("STATE_REPORT").size(), mBus.received().toString());
    }

    @Test
    void changedSettingsAreReportedInOneSettingsReportAfterDebouncing() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();

        mBus.send("TARGET_TEMPERATURE_STATUS 230,0");
        mBus.send("UNLOCK_CLIMATING_SETUP_STATUS true,0");
        mBus.send("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS false");
        mBus.send("EXTENDED_CONDITIONING_SETUP_STATUS 0,false,true,true,false");
        long lastChange = System.nanoTime();
        mBus.send("ADDITIONAL_WINDOW_HEATING_SETUP_STATUS true,0");

        // 8 s covers the 5 s debouncing; one report must carry all five changes.
        ServiceBus.Received report = mBus.await("SETTINGS_REPORT", r -> true, Duration.ofSeconds(8));
        assertDebounced(lastChange);
        // False values print as empty braces: front left and rear right come from the false flags
        // in EXTENDED_CONDITIONING_SETUP_STATUS.
        assertTrue(report.text.endsWith("climatisation_without_hv_power { } temperature { value: 230 } "
                + "climatisation_element_settings { is_climatisation_at_unlock { value: true } "
                + "is_mirror_heating_enabled { value: true } zone_front_left_enabled { } "
                + "zone_front_right_enabled { value: true } zone_rear_left_enabled { value: true } "
                + "zone_rear_right_enabled { } }"), report.text);
        assertEquals(1, mBus.received("SETTINGS_REPORT").size(), mBus.received().toString());
    }

    @Test
    void extendedVariantReportsWindowHeatingStateAndItsErrorsAfterDebouncing() throws Exception {
        // Only the extended variant reports window heating.
        mBus = new ServiceBus(mPreferencesDir).startInitialized(EXTENDED);

        long lastChange = System.nanoTime();
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        mBus.send("PARK_HEATER_ERROR_REASON 4,0");

        ServiceBus.Received reported = mBus.await("WINDOW_HEATING_STATE_REPORT",
                r -> r.text.contains("WINDOW_HEATING_STATE_ON"), Duration.ofSeconds(8));
        assertDebounced(lastChange);
        // Reason 4 is a single bit, so each of the two monitorings adds one error report with code
        // 3.
        mBus.await("STATE_REPORT", r -> r.text.contains("error_code { value: 3 }"));
        // One error report from the clima state monitoring, one from the window heating monitoring.
        assertEquals(List.of("error_code: 3", "error_code: 3"), texts("ERROR_REPORT"));

        // Values that keep changing after a quiet period are still reported once per report-send period.
        long deadline = System.nanoTime() + Duration.ofSeconds(25).toNanos();
        long nextChange = 0;
        // Every 2 s the second field alternates between 1 and 2 (i % 2 gives 0, 1, 0, …). This
        // keeps the value changing faster than the debouncing, and the loop waits for an ON report
        // whose text differs from the first one. The sleep in the update clause paces the polling
        // at 20 ms.
        for (int i = 0; mBus.received("WINDOW_HEATING_STATE_REPORT").stream().noneMatch(
                r -> r.text.contains("WINDOW_HEATING_STATE_ON") && !r.text.equals(reported.text)); Thread.sleep(20)) {
            assertTrue(System.nanoTime() < deadline, mBus.received().toString());
            if (System.nanoTime() >= nextChange) {
                mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true," + (1 + i++ % 2));
                nextChange = System.nanoTime() + Duration.ofSeconds(2).toNanos();
            }
        }
    }

    @Test
    void clamp15OffResendsEveryReportAndOnSendsTheStateReport() throws Exception {
        // Clamp 15 answers "on" during initialization.
        mBus = new ServiceBus(mPreferencesDir).startInitialized(
                "CLIMA_SETUP_STATUS 56", "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE false,0", "CLAMP_15 true,0");
        // From unknown to on is no switch on: the debouncing that started at the answer ends silently.
        mBus.assertNone("STATE_REPORT", r -> true, DEBOUNCING.plusMillis(500));

        long change = System.nanoTime();
        mBus.send("CLAMP_15 false,0");
        mBus.await("WINDOW_HEATING_STATE_REPORT", r -> r.text.contains("WINDOW_HEATING_STATE_OFF"), Duration.ofSeconds(8));
        assertDebounced(change);
        // The 30 minutes and 220 come from startInitialized's default answers, so the resend
        // carries the current values.
        mBus.await("STATE_REPORT", r -> r.text.contains("remaining_climate_time_in_minutes { value: 30 }"));
        mBus.await("SETTINGS_REPORT", r -> r.text.contains("temperature { value: 220 }"));
        mBus.await("TEMPERATURE_REPORT", r -> true);

        mBus.clear();
        change = System.nanoTime();
        mBus.send("CLAMP_15 true,0");
        mBus.await("STATE_REPORT", r -> true, Duration.ofSeconds(8));
        assertDebounced(change);
        // Switching on sends only the state report, nothing else.
        assertEquals(List.of("STATE_REPORT"),
                mBus.received().stream().map(r -> r.topic).collect(Collectors.toList()));
    }

    @Test
    void climaSetupDecidesTheVariantAndOutdoorTemperatureIsStoredAtStop() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized();

        // Default variant: window heating is rejected (10).
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"w1\"");
        // Default variant: code 10.
        mBus.await("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", r -> r.text.contains("\"w1\" } error_code: 10"));

        // Extended variant: the job passes the variant check and stops at clamp 15, unknown (8).
        mBus.send("CLIMA_SETUP_STATUS 56");
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"w2\"");
        mBus.await("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", r -> r.text.contains("\"w2\" } error_code: 8"));
        mBus.await("WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB", r -> r.text.contains("\"w2\""));

        // Back to default: rejected again, and a window heating change is not reported.
        mBus.send("CLIMA_SETUP_STATUS 8");
        // This value is expected in the preferences file after stop.
        mBus.send("OUTDOOR_TEMPERATURE 0,215,0,200,0");
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"w3\"");
        mBus.await("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", r -> r.text.contains("\"w3\" } error_code: 10"));
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        mBus.assertNone("WINDOW_HEATING_STATE_REPORT", r -> true, DEBOUNCING.plusSeconds(1));

        // Stopping writes RPC.properties into the preferences directory. Setting the field to null
        // keeps stop() from stopping the bus again.
        mBus.stop();
        mBus = null;
        Properties stored = new Properties();
        try (FileReader reader = new FileReader(new File(mPreferencesDir, "RPC.properties"))) {
            stored.load(reader);
        }
        assertEquals("0,215,0,200,0", stored.getProperty("OutdoorTemperature"));
        // The last clima setup sent, 8, is the one stored.
        assertEquals("8", stored.getProperty("ClimaSetup"));
    }

    private List<String> texts(String topic) {
        // The greedy pattern removes everything up to and including the last quote followed by a
        // space, leaving e.g. "error_code: 3".
        return mBus.received(topic).stream().map(r -> r.text.replaceAll(".*\" ", "")).collect(Collectors.toList());
    }

    private static void assertDebounced(long since) {
        long elapsed = Duration.ofNanos(System.nanoTime() - since).toMillis();
        // With 5000 ms debouncing, a report at 4700 ms or later passes.
        assertTrue(elapsed >= DEBOUNCING.toMillis() - 300, "reported after " + elapsed + " ms");
    }
}
