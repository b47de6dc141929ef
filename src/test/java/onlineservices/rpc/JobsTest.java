/*
 * Drives each backend job through the bus. The test publishes the job and the vehicle's status
 * answers. It then awaits the requests the service sends to the vehicle and the error, state,
 * settings and window heating reports it sends back, matched to the job by transaction id. Each
 * test gets a fresh bus already past initialization, with extra vehicle answers per test, and
 * @AfterEach stops it. Later tests check that jobs run one at a time, in queue order, and that
 * each one times out.
 */
package onlineservices.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The five backend jobs, run as the backend and the vehicle would over the bus. Error codes are
 * the ids of ErrorCode: 1 NOFUEL, 3 CONTROLDEVICE, 8 CLAMP15, 9 CHARGEPLUG, 10 REJECTED, 11 TIMEOUT.
 */
class JobsTest {

    /**
     * Clamp 15 off. While it is unknown or on, a start clima job is refused with code 8.
     */
    private static final String CLAMP_OFF = "CLAMP_15 false,0";
    /**
     * Setup value for the extended variant. Without it, window heating jobs are rejected with code
     * 10.
     */
    private static final String EXTENDED = "CLIMA_SETUP_STATUS 56";
    /**
     * Longer than the vehicle timeout, so an unanswered job has reported code 11 before the wait
     * ends.
     */
    private static final Duration AFTER_VEHICLE_TIMEOUT = Duration.ofSeconds(75);

    @TempDir
    File mPreferencesDir;

    private ServiceBus mBus;

    @AfterEach
    void stop() throws InterruptedException {
        if (mBus != null) {
            mBus.stop();
        }
    }

    private ServiceBus start(String... extraAnswers) throws Exception {
        mBus = new ServiceBus(mPreferencesDir).startInitialized(extraAnswers);
        return mBus;
    }

    /**
     * Matches a report for transaction id that contains every given fragment; with no fragments it
     * checks the id alone.
     */
    private static Predicate<ServiceBus.Received> tx(String id, String... parts) {
        return r -> r.text.contains("transaction_id { value: \"" + id + "\" }")
                && List.of(parts).stream().allMatch(r.text::contains);
    }

    private List<String> errorCodes(String topic, String id) {
        // The greedy .* strips everything up to the last error_code: on a line, so a report ending
        // in error_code: 8 yields 8. Arrival order is kept.
        return mBus.received(topic).stream().filter(tx(id)).map(r -> r.text.replaceAll(".*error_code: ", ""))
                .collect(Collectors.toList());
    }

    @Test
    void startClimaJobStartsClimatisationAndReportsTheVehicleState() throws Exception {
        start(CLAMP_OFF);
        mBus.send("START_CLIMA_JOB transaction_id: \"t1\"");
        // A start job maps to a request whose text is true.
        assertEquals("true", mBus.await("START_STOP_CLIMA_REQ", r -> true).text);

        mBus.send("START_STOP_CLIMA_STATUS true");
        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        ServiceBus.Received report = mBus.await("STATE_REPORT_FOR_START_CLIMA_JOB",
                tx("t1", "clima_mode_reason { value: 2 }", "clima_mode_status { value: 1 }"));
        // A successful job leaves error_code out of the state report and sends no error report.
        assertFalse(report.text.contains("error_code"), report.text);
        assertTrue(mBus.received("ERROR_REPORT_FOR_START_CLIMA_JOB").isEmpty());
    }

    @Test
    void startClimaJobIsRefusedWithoutRequestWhileClamp15IsOnOrThePlugIsNotReady() throws Exception {
        start("CLAMP_15 true,0");
        mBus.send("START_CLIMA_JOB transaction_id: \"c1\"");
        // With clamp 15 on, code 8 appears both as the error report's error_code and in the state
        // report's error_code field.
        mBus.await("ERROR_REPORT_FOR_START_CLIMA_JOB", tx("c1", "error_code: 8"));
        mBus.await("STATE_REPORT_FOR_START_CLIMA_JOB", tx("c1", "error_code { value: 8 }"));

        // Clamp 15 off, climatisation without external supply off: the plug decides.
        mBus.send(CLAMP_OFF);
        mBus.send("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS false");
        mBus.send("CHARGING_PLUG_A DISCONNECTED,UNLOCKED,READY");
        mBus.send("START_CLIMA_JOB transaction_id: \"c2\"");
        mBus.await("ERROR_REPORT_FOR_START_CLIMA_JOB", tx("c2", "error_code: 9"));
        mBus.await("STATE_REPORT_FOR_START_CLIMA_JOB", tx("c2", "error_code { value: 9 }"));
        // Neither refused job reached the vehicle.
        assertTrue(mBus.received("START_STOP_CLIMA_REQ").isEmpty());

        // With the plug connected and locked, the same job passes and is sent to the vehicle.
        mBus.send("CHARGING_PLUG_A CONNECTED,LOCKED,READY");
        mBus.send("START_CLIMA_JOB transaction_id: \"c3\"");
        assertEquals("true", mBus.await("START_STOP_CLIMA_REQ", r -> true).text);
    }

    @Test
    void stopClimaJobStopsClimatisation() throws Exception {
        start();
        // Unlike the start job, the stop job needs no CLAMP_15 answer to proceed.
        mBus.send("STOP_CLIMA_JOB transaction_id: \"s1\"");
        assertEquals("false", mBus.await("START_STOP_CLIMA_REQ", r -> true).text);

        mBus.send("START_STOP_CLIMA_STATUS false");
        mBus.send("PARK_HEATER_CLIMA_MODE 0,0");
        ServiceBus.Received report = mBus.await("STATE_REPORT_FOR_STOP_CLIMA_JOB", tx("s1"));
        assertFalse(report.text.contains("error_code"), report.text);
        assertTrue(mBus.received("ERROR_REPORT_FOR_STOP_CLIMA_JOB").isEmpty());
    }

    @Test
    void stopClimaJobRefusedByTheVehicleReportsEachParkHeaterErrorReason() throws Exception {
        start();
        mBus.send("STOP_CLIMA_JOB transaction_id: \"s2\"");
        mBus.await("START_STOP_CLIMA_REQ", r -> true);

        mBus.send("START_STOP_CLIMA_STATUS true");
        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        mBus.send("PARK_HEATER_ERROR_REASON 5,0");
        // Bits 0 and 2: NOFUEL and CONTROLDEVICE; the state report carries the higher priority one.
        mBus.await("STATE_REPORT_FOR_STOP_CLIMA_JOB", tx("s2", "error_code { value: 3 }"));
        // One error report per set reason bit, in bit order: 1, then 3.
        assertEquals(List.of("1", "3"), errorCodes("ERROR_REPORT_FOR_STOP_CLIMA_JOB", "s2"));
    }

    @Test
    void startWindowHeatingJobSwitchesItOnInTheExtendedVariant() throws Exception {
        // Extended variant with window heating currently off, so the start job has a state to
        // change.
        start(CLAMP_OFF, EXTENDED, "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE false,0");
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"w1\"");
        assertEquals("true", mBus.await("START_STOP_WINDOW_HEATING_REQ", r -> true).text);

        mBus.send("START_STOP_WINDOW_HEATING_STATUS true");
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        ServiceBus.Received report = mBus.await("WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB",
                tx("w1", "WINDOW_HEATING_STATE_ON"));
        assertFalse(report.text.contains("error_code"), report.text);
    }

    @Test
    void windowHeatingJobsAreRejectedInTheDefaultVariant() throws Exception {
        start(CLAMP_OFF);
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"w3\"");
        mBus.await("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", tx("w3", "error_code: 10"));

        mBus.send("STOP_WINDOW_HEATING_JOB transaction_id: \"w4\"");
        // A rejected stop window heating job reports on the plain ERROR_REPORT and STATE_REPORT
        // topics, not on job-specific ones.
        mBus.await("ERROR_REPORT", tx("w4", "error_code: 10"));
        mBus.await("STATE_REPORT", tx("w4", "error_code { value: 10 }"));
        assertTrue(mBus.received("START_STOP_WINDOW_HEATING_REQ").isEmpty());
    }

    @Test
    void stopWindowHeatingJobSwitchesItOff() throws Exception {
        start(CLAMP_OFF, EXTENDED, "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");
        mBus.send("STOP_WINDOW_HEATING_JOB transaction_id: \"w2\"");
        assertEquals("false", mBus.await("START_STOP_WINDOW_HEATING_REQ", r -> true).text);

        mBus.send("START_STOP_WINDOW_HEATING_STATUS false");
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE false,0");
        ServiceBus.Received report = mBus.await("WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB",
                tx("w2", "WINDOW_HEATING_STATE_OFF"));
        assertFalse(report.text.contains("error_code"), report.text);
    }

    @Test
    void setSettingsJobSetsTheTargetTemperature() throws Exception {
        start();
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p1\" temperature { value: 230 }");
        // Sent while p1 still waits for its answer, so it is queued behind p1; it carries no
        // temperature.
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p1b\"");
        // Only p1 produces a request, and its value 230 goes out as 230,0.
        assertEquals("230,0", mBus.await("TARGET_TEMPERATURE_REQ", r -> true).text);

        mBus.send("TARGET_TEMPERATURE_STATUS 230,0");
        mBus.await("SETTINGS_REPORT_FOR_SETTINGS_JOB", tx("p1", "temperature { value: 230 }"));
        assertTrue(errorCodes("ERROR_REPORT_FOR_SETTINGS_JOB", "p1").isEmpty());
        // The answered job has ended: the queued one is handled.
        mBus.await("ERROR_REPORT_FOR_SETTINGS_JOB", tx("p1b", "error_code: 10"));
    }

    @Test
    void setSettingsJobsThatNeedNoRequestAreAnsweredAtOnce() throws Exception {
        start();
        // None of these three jobs reaches the vehicle. A value of 445 and a missing temperature
        // are each rejected with 10, and each rejection still sends a settings report with the
        // vehicle's current 220.
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p2\" temperature { value: 445 }");
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p3\"");
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p5\" temperature { value: 220 }");
        for (String id : List.of("p2", "p3")) {
            mBus.await("ERROR_REPORT_FOR_SETTINGS_JOB", tx(id, "error_code: 10"));
            mBus.await("SETTINGS_REPORT_FOR_SETTINGS_JOB", tx(id, "temperature { value: 220 }"));
        }
        // The vehicle already has 220: the settings report alone, no error.
        mBus.await("SETTINGS_REPORT_FOR_SETTINGS_JOB", tx("p5", "temperature { value: 220 }"));
        assertTrue(errorCodes("ERROR_REPORT_FOR_SETTINGS_JOB", "p5").isEmpty());
        assertTrue(mBus.received("TARGET_TEMPERATURE_REQ").isEmpty());
    }

    @Test
    void setSettingsJobAnsweredWithAnotherValueIsRejected() throws Exception {
        start();
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"p4\" temperature { value: 230 }");
        mBus.await("TARGET_TEMPERATURE_REQ", r -> true);

        // The vehicle settles on 240 instead of 230. The report carries what the vehicle holds,
        // and the job is rejected with 10.
        mBus.send("TARGET_TEMPERATURE_STATUS 240,0");
        mBus.await("SETTINGS_REPORT_FOR_SETTINGS_JOB", tx("p4", "temperature { value: 240 }"));
        assertEquals(List.of("10"), errorCodes("ERROR_REPORT_FOR_SETTINGS_JOB", "p4"));
    }

    @Test
    void secondJobWaitsUntilTheRunningOneEnds() throws Exception {
        start();
        mBus.send("STOP_CLIMA_JOB transaction_id: \"q1\"");
        // Clamp 15 is unknown, so this job ends at once when it is handled.
        mBus.send("START_CLIMA_JOB transaction_id: \"q2\"");
        mBus.await("START_STOP_CLIMA_REQ", r -> true);
        mBus.send("START_STOP_CLIMA_STATUS false");
        mBus.send("PARK_HEATER_CLIMA_MODE 0,0");

        ServiceBus.Received error = mBus.await("ERROR_REPORT_FOR_START_CLIMA_JOB", tx("q2", "error_code: 8"));
        List<ServiceBus.Received> received = mBus.received();
        // Position of q1's stop state report in the full received list, compared below with the
        // position of q2's error report.
        int stopReport = received.indexOf(mBus.received("STATE_REPORT_FOR_STOP_CLIMA_JOB").stream()
                .filter(tx("q1")).findFirst().orElseThrow());
        assertTrue(stopReport < received.indexOf(error), received.toString());
    }

    @Test
    void unansweredJobsTimeOutOneAfterAnother() throws Exception {
        // Three jobs queued at once, with no vehicle answers. Each request goes out only after the
        // previous job has timed out.
        start(CLAMP_OFF, EXTENDED, "ADDITIONAL_WINDOW_HEATING_CURRENT_STATE false,0");
        mBus.send("START_CLIMA_JOB transaction_id: \"a1\"");
        mBus.send("START_WINDOW_HEATING_JOB transaction_id: \"a2\"");
        mBus.send("SET_CLIMATISATION_SETTINGS_JOB transaction_id: \"a3\" temperature { value: 230 }");

        mBus.await("START_STOP_CLIMA_REQ", r -> true);
        // Code 11 must arrive within 75 s, separately for each job.
        mBus.await("ERROR_REPORT_FOR_START_CLIMA_JOB", tx("a1", "error_code: 11"), AFTER_VEHICLE_TIMEOUT);
        mBus.await("STATE_REPORT_FOR_START_CLIMA_JOB", tx("a1", "error_code { value: 11 }"));

        // The window heating request appears only after a1 has reported its timeout.
        mBus.await("START_STOP_WINDOW_HEATING_REQ", r -> true);
        mBus.await("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", tx("a2", "error_code: 11"), AFTER_VEHICLE_TIMEOUT);
        mBus.await("WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB",
                tx("a2", "window_heating_error_code { value: 11 }"));

        mBus.await("TARGET_TEMPERATURE_REQ", r -> true);
        mBus.await("ERROR_REPORT_FOR_SETTINGS_JOB", tx("a3", "error_code: 11"), AFTER_VEHICLE_TIMEOUT);
        // The settings report follows as well; only its transaction id is checked.
        mBus.await("SETTINGS_REPORT_FOR_SETTINGS_JOB", tx("a3"));
    }
}
