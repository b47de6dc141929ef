/*
 * Holds the shared settings for the RPC package as static values: vehicle-response and monitor
 * timeouts, debounce and last-report waits, stabilization pauses after jobs, a timeout error
 * value, the bounds for remaining climate time, the set of pre-trip climatisation cloud topics and
 * the report timestamp format. The abstract modifier and the private constructor together keep the
 * class from being instantiated.
 */
package onlineservices.rpc;

import domain.vehicle.v1.models.StatefulUInt8;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.RemotePreTripClimatisation.Cloud;

public abstract class RpcConstants {
  private RpcConstants() {}

  public static final String LOG_TAG = "RPC";

  public static final Duration VEHICLE_RESPONSE_TIMEOUT = Duration.ofSeconds(60);
  /**
   * Much shorter than VEHICLE_RESPONSE_TIMEOUT, so a missing park heater remaining-time response
   * is given up on after 5 seconds instead of 60.
   */
  public static final Duration VEHICLE_RESPONSE_PARK_HEATER_REMAINING_TIME_TIMEOUT = Duration.ofSeconds(5);
  public static final Duration MONITOR_TIMEOUT = Duration.ofSeconds(30);

  public static final Duration SET_SETTINGS_VEHICLE_RESPONSES_STABILIZATION_TIME = Duration.ofSeconds(5);
  public static final Duration START_WINDOW_HEATING_VEHICLE_RESPONSES_STABILIZATION_TIME = Duration.ofSeconds(5);
  public static final Duration STOP_WINDOW_HEATING_VEHICLE_RESPONSES_STABILIZATION_TIME = Duration.ofSeconds(5);

  public static final Duration INITIALIZATION_TIMEOUT = Duration.ofSeconds(30);

  /**
   * Each LAST_REPORT_SENT_TIMEOUT is paired with a DEBOUNCING_TIMEOUT for the same signal: 20
   * seconds and 5 seconds for every pair in this class.
   */
  public static final Duration IN_VEHICLE_CLIMATISATION_STATE_LAST_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);
  public static final Duration IN_VEHICLE_CLIMATISATION_STATE_DEBOUNCING_TIMEOUT = Duration.ofSeconds(5);
  /**
   * Unlike its neighbours, this and the next field are not final, so any code can reassign them at
   * runtime.
   */
  public static Duration WINDOW_HEATING_LAST_REPORT_SENT_TIMEOUT  = Duration.ofSeconds(20);
  public static Duration WINDOW_HEATING_DEBOUNCING_TIMEOUT = Duration.ofSeconds(5);
  public static final Duration CLAMP15_LAST_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);
  public static final Duration CLAMP15_DEBOUNCING_TIMEOUT = Duration.ofSeconds(5);

  public static final Duration MONITOR_SET_SETTINGS_LAST_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);
  public static final Duration MONITOR_SET_SETTINGS_DEBOUNCING_TIMEOUT = Duration.ofSeconds(5);

  /**
   * Single shared instance built from the shorts 2 and 0; every user of this constant gets the
   * same object.
   */
  public static final StatefulUInt8 TIMEOUT_ERROR_CODE = new StatefulUInt8((short) 2, (short) 0);

  public static final Duration START_CLIMA_STABILIZATION_WAITING_TIME = Duration.ofSeconds(6);
  public static final Duration STOP_CLIMA_STABILIZATION_WAITING_TIME = Duration.ofSeconds(5);

  /**
   * RemainingClimateTimeValidator checks these bounds inclusively, so 0 and 120 pass and 121
   * fails.
   */
  public static final short MINIMUM_VALUE_OF_REMAINING_CLIMATE_TIME = 0;
  public static final short MAXIMUM_VALUE_OF_REMAINING_CLIMATE_TIME = 120;

  /**
   * Used for membership checks only, so listing order does not matter. It covers each cloud job
   * topic together with its plain, job-specific and error report topics.
   */
  public static final HashSet<PubSubTopic> VTTL_RELEVANT_TOPICS = new HashSet<>(Arrays.asList(
      Cloud.START_CLIMA_JOB,
      Cloud.STOP_CLIMA_JOB,
      Cloud.SET_CLIMATISATION_SETTINGS_JOB,
      Cloud.START_WINDOW_HEATING_JOB,
      Cloud.STOP_WINDOW_HEATING_JOB,
      Cloud.ERROR_REPORT,
      Cloud.SETTINGS_REPORT,
      Cloud.STATE_REPORT,
      Cloud.TEMPERATURE_REPORT,
      Cloud.WINDOW_HEATING_STATE_REPORT,
      Cloud.STATE_REPORT_FOR_START_CLIMA_JOB,
      Cloud.ERROR_REPORT_FOR_START_CLIMA_JOB,
      Cloud.STATE_REPORT_FOR_STOP_CLIMA_JOB,
      Cloud.ERROR_REPORT_FOR_STOP_CLIMA_JOB,
      Cloud.WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB,
      Cloud.ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB,
      Cloud.WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB,
      Cloud.ERROR_REPORT_FOR_STOP_WINDOW_HEATING_JOB,
      Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB,
      Cloud.ERROR_REPORT_FOR_SETTINGS_JOB));

  public static final String TIME_ZONE_ID = "UTC";
  /**
   * The optional [xxx] section lets parsing accept text with or without an offset such as +02:00.
   * When formatting, the UTC zone override supplies an offset, so the output ends in +00:00. The
   * formatter uses ZoneOffset.UTC directly and does not read TIME_ZONE_ID.
   */
  public static final DateTimeFormatter REPORT_TIMESTAMP_DATE_FORMATTER =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[xxx]").withZone(ZoneOffset.UTC);
}
