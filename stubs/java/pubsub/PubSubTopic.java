// Stand-in for the unit's pub/sub topic catalogue: one constant per topic the service names,
// each with its name (the constant's name) and the type of its payload.
package pubsub;

import domain.backend.proto.TTRPCCOClimaSettingsReportV3;
import domain.backend.proto.TTRPCCOClimaStateReportV2;
import domain.backend.proto.TTRPCCOErrorReportV2;
import domain.backend.proto.TTRPCCOTemperatureReportV2;
import domain.backend.proto.TTRPCCOWindowHeatingStateReportV2;
import domain.backend.proto.TTRPCCTSetClimaSettingsV2;
import domain.backend.proto.TTRPCCTStartClimaV2;
import domain.backend.proto.TTRPCCTStartWindowHeatingV2;
import domain.backend.proto.TTRPCCTStopClimaV2;
import domain.backend.proto.TTRPCCTStopWindowHeatingV2;
import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ClimaSetupStatusInd;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.ExtendedConditioningState;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.Null;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;
import domain.vehicle.v1.models.StatefulUInt8;
import domain.vehicle.v1.models.Temperature;
import domain.vehicle.v1.models.UInt8;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PubSubTopic {

    /** Every topic by name; filled as the nested classes create their constants. */
    private static final Map<String, PubSubTopic> sTopicsByName = new LinkedHashMap<>();

    static {
        // The constants live in nested classes, which the JVM initialises only on first use.
        // Initialising them here registers every topic before forName or all can be called,
        // whichever class is touched first.
        Class<?>[] holders = {
            Vehicle.class,
            BatteryChargeManagement.Vehicle.class,
            RemotePreTripClimatisation.Vehicle.class,
            RemotePreTripClimatisation.Cloud.class
        };
        for (Class<?> holder : holders) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    private final String mName;
    private final Class<?> mPayloadType;

    private PubSubTopic(String name, Class<?> payloadType) {
        mName = name;
        mPayloadType = payloadType;
        synchronized (sTopicsByName) {
            if (sTopicsByName.putIfAbsent(name, this) != null) {
                throw new IllegalStateException("Duplicate topic name " + name);
            }
        }
    }

    public String getName() {
        return mName;
    }

    public Class<?> getPayloadType() {
        return mPayloadType;
    }

    /** The topic with this name, or null when there is none. */
    public static PubSubTopic forName(String name) {
        synchronized (sTopicsByName) {
            return sTopicsByName.get(name);
        }
    }

    /** Every topic, in the order the constants are declared. */
    public static Collection<PubSubTopic> all() {
        synchronized (sTopicsByName) {
            return Collections.unmodifiableCollection(new ArrayList<>(sTopicsByName.values()));
        }
    }

    @Override
    public String toString() {
        return mName;
    }

    /** Vehicle-wide signals. */
    public static final class Vehicle {
        public static final PubSubTopic CLAMP_15 = new PubSubTopic("CLAMP_15", StatefulBool.class);
    }

    /** Topics of the battery charge management. */
    public static final class BatteryChargeManagement {

        public static final class Vehicle {
            public static final PubSubTopic CHARGING_PLUG_A = new PubSubTopic("CHARGING_PLUG_A", ChargingPlug.class);
        }
    }

    /** Topics of the remote pre-trip climatisation. */
    public static final class RemotePreTripClimatisation {

        /** Status topics from the vehicle, requests to it (*_REQ) and status requests (*_STATUS_REQ). */
        public static final class Vehicle {
            public static final PubSubTopic ADDITIONAL_WINDOW_HEATING_CURRENT_STATE = new PubSubTopic("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE", StatefulBool.class);
            public static final PubSubTopic ADDITIONAL_WINDOW_HEATING_CURRENT_STATE_STATUS_REQ = new PubSubTopic("ADDITIONAL_WINDOW_HEATING_CURRENT_STATE_STATUS_REQ", Null.class);
            public static final PubSubTopic ADDITIONAL_WINDOW_HEATING_SETUP_REQ = new PubSubTopic("ADDITIONAL_WINDOW_HEATING_SETUP_REQ", StatefulBool.class);
            public static final PubSubTopic ADDITIONAL_WINDOW_HEATING_SETUP_STATUS = new PubSubTopic("ADDITIONAL_WINDOW_HEATING_SETUP_STATUS", StatefulBool.class);
            public static final PubSubTopic ADDITIONAL_WINDOW_HEATING_SETUP_STATUS_REQ = new PubSubTopic("ADDITIONAL_WINDOW_HEATING_SETUP_STATUS_REQ", Null.class);
            public static final PubSubTopic CLIMA_SETUP_STATUS = new PubSubTopic("CLIMA_SETUP_STATUS", ClimaSetupStatusInd.class);
            public static final PubSubTopic CLIMA_SETUP_STATUS_REQ = new PubSubTopic("CLIMA_SETUP_STATUS_REQ", Null.class);
            public static final PubSubTopic ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_REQ = new PubSubTopic("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_REQ", Bool.class);
            public static final PubSubTopic ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS = new PubSubTopic("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS", Bool.class);
            public static final PubSubTopic ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS_REQ = new PubSubTopic("ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS_REQ", Null.class);
            public static final PubSubTopic EXTENDED_CONDITIONING_CURRENT_STATE = new PubSubTopic("EXTENDED_CONDITIONING_CURRENT_STATE", ExtendedConditioningState.class);
            public static final PubSubTopic EXTENDED_CONDITIONING_CURRENT_STATE_STATUS_REQ = new PubSubTopic("EXTENDED_CONDITIONING_CURRENT_STATE_STATUS_REQ", Null.class);
            public static final PubSubTopic EXTENDED_CONDITIONING_SETUP_REQ = new PubSubTopic("EXTENDED_CONDITIONING_SETUP_REQ", ExtendedConditioningSetup.class);
            public static final PubSubTopic EXTENDED_CONDITIONING_SETUP_STATUS = new PubSubTopic("EXTENDED_CONDITIONING_SETUP_STATUS", ExtendedConditioningSetup.class);
            public static final PubSubTopic EXTENDED_CONDITIONING_SETUP_STATUS_REQ = new PubSubTopic("EXTENDED_CONDITIONING_SETUP_STATUS_REQ", Null.class);
            public static final PubSubTopic OUTDOOR_TEMPERATURE = new PubSubTopic("OUTDOOR_TEMPERATURE", Temperature.class);
            public static final PubSubTopic PARKHEATER_RESET_TO_DEFAULT_STATUS = new PubSubTopic("PARKHEATER_RESET_TO_DEFAULT_STATUS", Bool.class);
            public static final PubSubTopic PARK_HEATER_CLIMA_MODE = new PubSubTopic("PARK_HEATER_CLIMA_MODE", HeaterClimaMode.class);
            public static final PubSubTopic PARK_HEATER_CLIMA_MODE_STATUS_REQ = new PubSubTopic("PARK_HEATER_CLIMA_MODE_STATUS_REQ", Null.class);
            public static final PubSubTopic PARK_HEATER_ERROR_REASON = new PubSubTopic("PARK_HEATER_ERROR_REASON", StatefulUInt8.class);
            public static final PubSubTopic PARK_HEATER_ERROR_REASON_STATUS_REQ = new PubSubTopic("PARK_HEATER_ERROR_REASON_STATUS_REQ", Null.class);
            public static final PubSubTopic PARK_HEATER_REMAINING_TIME = new PubSubTopic("PARK_HEATER_REMAINING_TIME", UInt8.class);
            public static final PubSubTopic PARK_HEATER_REMAINING_TIME_STATUS_REQ = new PubSubTopic("PARK_HEATER_REMAINING_TIME_STATUS_REQ", Null.class);
            public static final PubSubTopic START_STOP_CLIMA_REQ = new PubSubTopic("START_STOP_CLIMA_REQ", Bool.class);
            public static final PubSubTopic START_STOP_CLIMA_STATUS = new PubSubTopic("START_STOP_CLIMA_STATUS", Bool.class);
            public static final PubSubTopic START_STOP_CLIMA_STATUS_REQ = new PubSubTopic("START_STOP_CLIMA_STATUS_REQ", Null.class);
            public static final PubSubTopic START_STOP_WINDOW_HEATING_REQ = new PubSubTopic("START_STOP_WINDOW_HEATING_REQ", Bool.class);
            public static final PubSubTopic START_STOP_WINDOW_HEATING_STATUS = new PubSubTopic("START_STOP_WINDOW_HEATING_STATUS", Bool.class);
            public static final PubSubTopic START_STOP_WINDOW_HEATING_STATUS_REQ = new PubSubTopic("START_STOP_WINDOW_HEATING_STATUS_REQ", Null.class);
            public static final PubSubTopic TARGET_TEMPERATURE_REQ = new PubSubTopic("TARGET_TEMPERATURE_REQ", StatefulInt16.class);
            public static final PubSubTopic TARGET_TEMPERATURE_STATUS = new PubSubTopic("TARGET_TEMPERATURE_STATUS", StatefulInt16.class);
            public static final PubSubTopic TARGET_TEMPERATURE_STATUS_REQ = new PubSubTopic("TARGET_TEMPERATURE_STATUS_REQ", Null.class);
            public static final PubSubTopic UNLOCK_CLIMATING_SETUP_REQ = new PubSubTopic("UNLOCK_CLIMATING_SETUP_REQ", StatefulBool.class);
            public static final PubSubTopic UNLOCK_CLIMATING_SETUP_STATUS = new PubSubTopic("UNLOCK_CLIMATING_SETUP_STATUS", StatefulBool.class);
            public static final PubSubTopic UNLOCK_CLIMATING_SETUP_STATUS_REQ = new PubSubTopic("UNLOCK_CLIMATING_SETUP_STATUS_REQ", Null.class);
        }

        /** Jobs from the backend, reports to it, and the backend's acknowledgements (a message id). */
        public static final class Cloud {
            // Jobs
            public static final PubSubTopic START_CLIMA_JOB = new PubSubTopic("START_CLIMA_JOB", TTRPCCTStartClimaV2.class);
            public static final PubSubTopic STOP_CLIMA_JOB = new PubSubTopic("STOP_CLIMA_JOB", TTRPCCTStopClimaV2.class);
            public static final PubSubTopic START_WINDOW_HEATING_JOB = new PubSubTopic("START_WINDOW_HEATING_JOB", TTRPCCTStartWindowHeatingV2.class);
            public static final PubSubTopic STOP_WINDOW_HEATING_JOB = new PubSubTopic("STOP_WINDOW_HEATING_JOB", TTRPCCTStopWindowHeatingV2.class);
            public static final PubSubTopic SET_CLIMATISATION_SETTINGS_JOB = new PubSubTopic("SET_CLIMATISATION_SETTINGS_JOB", TTRPCCTSetClimaSettingsV2.class);

            // State reports
            public static final PubSubTopic STATE_REPORT = new PubSubTopic("STATE_REPORT", TTRPCCOClimaStateReportV2.class);
            public static final PubSubTopic STATE_REPORT_ACK = new PubSubTopic("STATE_REPORT_ACK", String.class);
            public static final PubSubTopic STATE_REPORT_FOR_START_CLIMA_JOB = new PubSubTopic("STATE_REPORT_FOR_START_CLIMA_JOB", TTRPCCOClimaStateReportV2.class);
            public static final PubSubTopic STATE_REPORT_FOR_START_CLIMA_JOB_ACK = new PubSubTopic("STATE_REPORT_FOR_START_CLIMA_JOB_ACK", String.class);
            public static final PubSubTopic STATE_REPORT_FOR_STOP_CLIMA_JOB = new PubSubTopic("STATE_REPORT_FOR_STOP_CLIMA_JOB", TTRPCCOClimaStateReportV2.class);
            public static final PubSubTopic STATE_REPORT_FOR_STOP_CLIMA_JOB_ACK = new PubSubTopic("STATE_REPORT_FOR_STOP_CLIMA_JOB_ACK", String.class);

            // Error reports (one acknowledgement topic for all of them)
            public static final PubSubTopic ERROR_REPORT = new PubSubTopic("ERROR_REPORT", TTRPCCOErrorReportV2.class);
            public static final PubSubTopic ERROR_REPORT_ACK = new PubSubTopic("ERROR_REPORT_ACK", String.class);
            public static final PubSubTopic ERROR_REPORT_FOR_SETTINGS_JOB = new PubSubTopic("ERROR_REPORT_FOR_SETTINGS_JOB", TTRPCCOErrorReportV2.class);
            public static final PubSubTopic ERROR_REPORT_FOR_START_CLIMA_JOB = new PubSubTopic("ERROR_REPORT_FOR_START_CLIMA_JOB", TTRPCCOErrorReportV2.class);
            public static final PubSubTopic ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB = new PubSubTopic("ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB", TTRPCCOErrorReportV2.class);
            public static final PubSubTopic ERROR_REPORT_FOR_STOP_CLIMA_JOB = new PubSubTopic("ERROR_REPORT_FOR_STOP_CLIMA_JOB", TTRPCCOErrorReportV2.class);
            public static final PubSubTopic ERROR_REPORT_FOR_STOP_WINDOW_HEATING_JOB = new PubSubTopic("ERROR_REPORT_FOR_STOP_WINDOW_HEATING_JOB", TTRPCCOErrorReportV2.class);

            // Settings reports
            public static final PubSubTopic SETTINGS_REPORT = new PubSubTopic("SETTINGS_REPORT", TTRPCCOClimaSettingsReportV3.class);
            public static final PubSubTopic SETTINGS_REPORT_ACK = new PubSubTopic("SETTINGS_REPORT_ACK", String.class);
            public static final PubSubTopic SETTINGS_REPORT_FOR_SETTINGS_JOB = new PubSubTopic("SETTINGS_REPORT_FOR_SETTINGS_JOB", TTRPCCOClimaSettingsReportV3.class);
            public static final PubSubTopic SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK = new PubSubTopic("SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK", String.class);

            // Temperature report
            public static final PubSubTopic TEMPERATURE_REPORT = new PubSubTopic("TEMPERATURE_REPORT", TTRPCCOTemperatureReportV2.class);
            public static final PubSubTopic TEMPERATURE_REPORT_ACK = new PubSubTopic("TEMPERATURE_REPORT_ACK", String.class);

            // Window heating state reports
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT = new PubSubTopic("WINDOW_HEATING_STATE_REPORT", TTRPCCOWindowHeatingStateReportV2.class);
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT_ACK = new PubSubTopic("WINDOW_HEATING_STATE_REPORT_ACK", String.class);
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB = new PubSubTopic("WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB", TTRPCCOWindowHeatingStateReportV2.class);
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB_ACK = new PubSubTopic("WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB_ACK", String.class);
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB = new PubSubTopic("WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB", TTRPCCOWindowHeatingStateReportV2.class);
            public static final PubSubTopic WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB_ACK = new PubSubTopic("WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB_ACK", String.class);
        }
    }
}
