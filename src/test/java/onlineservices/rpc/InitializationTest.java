/*
 * Runs the service on a ServiceBus with a fresh preferences directory and checks the status
 * requests it sends at start. It then plays the vehicle's answers back and expects each report to
 * carry them. A backend job sent at the end shows that initialization has finished.
 */
package onlineservices.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InitializationTest {

    @TempDir
    File mPreferencesDir;

    private ServiceBus mBus;

    @AfterEach
    void stop() throws InterruptedException {
        mBus.stop();
    }

    @Test
    void startAsksTheVehicleAndReportsItsAnswers() throws Exception {
        mBus = new ServiceBus(mPreferencesDir).start();

        // Requests are counted only after the first temperature report, so all 13 status requests
        // must be on the bus before it.
        mBus.await("TEMPERATURE_REPORT", r -> true);
        List<String> requests = mBus.received().stream().map(r -> r.topic)
                .filter(topic -> topic.endsWith("_STATUS_REQ")).collect(Collectors.toList());
        assertEquals(13, requests.size(), requests.toString());

        mBus.send("CLIMA_SETUP_STATUS 56");
        mBus.send("PARK_HEATER_REMAINING_TIME 30");
        mBus.send("PARK_HEATER_CLIMA_MODE 2,1");
        mBus.send("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS true");
        mBus.send("UNLOCK_CLIMATING_SETUP_STATUS false,0");
        mBus.send("EXTENDED_CONDITIONING_SETUP_STATUS 0,true,true,false,false");
        mBus.send("TARGET_TEMPERATURE_STATUS 220,0");
        mBus.send("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE true,0");

        // PARK_HEATER_CLIMA_MODE 2,1 shows up as clima_mode_reason 2, and
        // PARK_HEATER_REMAINING_TIME 30 as 30 minutes.
        mBus.await("STATE_REPORT", r -> r.text.contains("clima_mode_reason { value: 2 }")
                && r.text.contains("remaining_climate_time_in_minutes { value: 30 }"));
        mBus.await("SETTINGS_REPORT", r -> r.text.contains("temperature { value: 220 }"));
        mBus.await("WINDOW_HEATING_STATE_REPORT", r -> r.text.contains("WINDOW_HEATING_STATE_ON"));
        // The initialization has ended: a backend job is taken at once.
        mBus.send("STOP_CLIMA_JOB transaction_id: \"t1\"");
        // A stop clima job becomes a START_STOP_CLIMA_REQ whose text is false.
        assertTrue(mBus.await("START_STOP_CLIMA_REQ", r -> true).text.equals("false"));
    }
}
