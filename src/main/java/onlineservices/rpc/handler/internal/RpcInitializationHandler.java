/*
 * Sets up remote climatization handling and returns the ClimatizationStateData that is used as the
 * shared state. handle first subscribes one message listener to vehicle, cloud job and
 * report-acknowledgement topics. It then builds the data from the last stored value of each
 * vehicle topic, registers for topic state changes and records which relevant topics are enabled.
 * Finally it asks the vehicle for fresh status on each status-request topic, sends the temperature
 * report and arms a timeout for the remaining reports.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.InitializationHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.persistence.Persistence;
import common.system.mod4.reports.SendMode;

import coreservices.configuration.ConfigurationManager;
import coreservices.configuration.PubSubTopicStateListener;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.Null;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;
import domain.vehicle.v1.models.Temperature;
import domain.vehicle.v1.models.UInt8;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.reports.ReportsSendingFacade;
import onlineservices.rpc.reports.SharedPreferencesFieldNames;

import pubsub.MessageListener;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class RpcInitializationHandler implements InitializationHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(RpcInitializationHandler.class);

    private final MessageBroker mMessageBroker;
    private Persistence mPersistence;
    /**
     * A single listener shared by every topic subscribed in subscribe.
     */
    private MessageListener mTopicMessageListener;
    private final ConfigurationManager mConfigurationManager;
    /**
     * Receives state changes for VTTL_RELEVANT_TOPICS once registered in
     * registerPubSubTopicStateListener.
     */
    private final PubSubTopicStateListener mPubSubTopicStateListener;
    private ReportsSendingFacade mReportsSendingFacade;
    private SelfSender mSelfSender;

    /**
     * Only stores the collaborators; no subscription, lookup or publishing happens until handle is
     * called.
     */
    public RpcInitializationHandler(ConfigurationManager configurationManager,
                                    MessageBroker messageBroker,
                                    Persistence persistence,
                                    MessageListener topicMessageListener,
                                    PubSubTopicStateListener topicStateListener,
                                    ReportsSendingFacade reportsSendingFacade,
                                    SelfSender selfSender) {
        mConfigurationManager = configurationManager;
        mMessageBroker = messageBroker;
        mPersistence = persistence;
        mTopicMessageListener = topicMessageListener;
        mPubSubTopicStateListener = topicStateListener;
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public ClimatizationStateData handle() {

        LOG.debug("Starting RPC initialization.");

        // Subscribing comes before the status requests are published, so the listener already
        // follows its topics by the time requests go out.
        subscribe();

        // get last value of expected PubSubTopic for ClimatizationStateData constructor
        ClimatizationStateData climatizationStateData = getInitialData();

        // Registration comes before the snapshot in checkPubSubTopicStates, so a state change made
        // after the snapshot still reaches the listener instead of falling between the two steps.
        registerPubSubTopicStateListener();

        // The set stored here is the baseline that PubSubTopicStateChangeHandler compares against
        // to decide which topics have newly become enabled.
        checkPubSubTopicStates(climatizationStateData);

        sendRequestsForInitialVehicleInformationFromBap();

        // Runs last, so the data object and its enabled-topic set are complete before any report
        // is built from them.
        sendInitialReports(climatizationStateData);

        LOG.debug("RPC initialization has finished.");
        // The returned object already carries the enabled-topic set and the current job assigned
        // above.
        return climatizationStateData;
    }

    /**
     * Sends the temperature report at once from stored values, while the state, settings and
     * window heating reports wait. The initialization job becomes the data's current job, and the
     * returned id is carried inside the VehicleTimeout delayed by VEHICLE_RESPONSE_TIMEOUT, which
     * ties that timeout event to this job.
     */
    private void sendInitialReports(ClimatizationStateData climatizationStateData) {
        LOG.debug("Sending temperature report");
        // SEND_IF_NOT_DUPLICATED leaves duplicate handling to the facade.
        // PubSubTopicStateChangeHandler instead uses SEND_ALWAYS when a report topic becomes
        // enabled.
        mReportsSendingFacade.sendTemperatureReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        LOG.debug("Setting 30 seconds timeout for Clima state, settings and window heating reports.");
        CloudJobData.TimeoutId timeoutId = climatizationStateData.assignCurrentJob(new RpcInitializationJob());
        mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), RpcConstants.VEHICLE_RESPONSE_TIMEOUT);
    }

    /**
     * Publishes a Null payload on each of thirteen status-request topics. The payload carries no
     * data; the topic alone names which status is requested.
     */
    private void sendRequestsForInitialVehicleInformationFromBap() {

        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_REMAINING_TIME_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_CLIMA_MODE_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.TARGET_TEMPERATURE_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.UNLOCK_CLIMATING_SETUP_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_CURRENT_STATE_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_SETUP_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_CURRENT_STATE_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_SETUP_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_ERROR_REASON_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_STATUS_REQ, new Null());
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.CLIMA_SETUP_STATUS_REQ, new Null());
    }

    /**
     * Builds the data from the last cached or persisted value of each of eleven vehicle topics,
     * before any fresh status arrives. The constructor takes them by position, and several share a
     * type. CLAMP_15, UNLOCK_CLIMATING_SETUP_STATUS and ADDITIONAL_WINDOW_HEATING_CURRENT_STATE
     * are StatefulBool, and PARK_HEATER_REMAINING_TIME and CLIMA_SETUP_STATUS are UInt8. Swapping
     * two such arguments still compiles but fills the wrong fields.
     */
    private ClimatizationStateData getInitialData() {
        ClimatizationStateData climatizationStateData = new ClimatizationStateData(
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.Vehicle.CLAMP_15, StatefulBool.class, SharedPreferencesFieldNames.Clamp15),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_CLIMA_MODE, HeaterClimaMode.class, SharedPreferencesFieldNames.ParkHeaterClimaMode),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_REMAINING_TIME, UInt8.class, SharedPreferencesFieldNames.ParkHeaterRemainingTime),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_SETUP_STATUS, ExtendedConditioningSetup.class, SharedPreferencesFieldNames.ExtendedConditioningSetup),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.TARGET_TEMPERATURE_STATUS, StatefulInt16.class, SharedPreferencesFieldNames.TargetTemperature),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS, Bool.class, SharedPreferencesFieldNames.ClimaWithoutExtSupplyStatus),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.UNLOCK_CLIMATING_SETUP_STATUS, StatefulBool.class, SharedPreferencesFieldNames.UnlockClimatingSetup),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.OUTDOOR_TEMPERATURE, Temperature.class, SharedPreferencesFieldNames.OutdoorTemperature),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_STATUS, Bool.class, SharedPreferencesFieldNames.StartStopWindowHeating),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_CURRENT_STATE, StatefulBool.class, SharedPreferencesFieldNames.AdditionalWindowHeatingCurrentState),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.RemotePreTripClimatisation.Vehicle.CLIMA_SETUP_STATUS, UInt8.class, SharedPreferencesFieldNames.ClimaSetup)
        );
        LOG.debug("Initial state of stateData " + climatizationStateData);
        return climatizationStateData;
    }

    /**
     * Subscribes mTopicMessageListener to each listed topic separately, grouped as vehicle states,
     * charging plug, cloud jobs and report acknowledgements. The order of the list has no effect
     * on the result.
     */
    private void subscribe() {
        LOG.debug("Subscribing to PubSubTopics.");
        Stream.of(
                //states
                PubSubTopic.Vehicle.CLAMP_15,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_CURRENT_STATE,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_SETUP_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_CURRENT_STATE,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_SETUP_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.OUTDOOR_TEMPERATURE,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_CLIMA_MODE,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_ERROR_REASON,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_REMAINING_TIME,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.PARKHEATER_RESET_TO_DEFAULT_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.TARGET_TEMPERATURE_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.UNLOCK_CLIMATING_SETUP_STATUS,
                PubSubTopic.RemotePreTripClimatisation.Vehicle.CLIMA_SETUP_STATUS,
                //plug status
                PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PLUG_A,
                // from cloud
                PubSubTopic.RemotePreTripClimatisation.Cloud.START_CLIMA_JOB,
                PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_CLIMA_JOB,
                PubSubTopic.RemotePreTripClimatisation.Cloud.START_WINDOW_HEATING_JOB,
                PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_WINDOW_HEATING_JOB,
                PubSubTopic.RemotePreTripClimatisation.Cloud.SET_CLIMATISATION_SETTINGS_JOB,
                // report acks
                PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_START_CLIMA_JOB_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_STOP_CLIMA_JOB_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.TEMPERATURE_REPORT_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB_ACK,
                PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB_ACK
        ).forEach(topic -> mMessageBroker.subscribe(topic, mTopicMessageListener));
    }

    /**
     * Snapshot of which VTTL_RELEVANT_TOPICS the configuration manager reports as enabled.
     * Disabled topics are left out, so an empty set means none are enabled. A fresh set is built
     * here and handed to the state holder.
     */
    private void checkPubSubTopicStates(ClimatizationStateData climatizationStateData) {
        LOG.debug("Checking PubSubTopics States");
        Set<PubSubTopic> enabledPubSubTopics = RpcConstants.VTTL_RELEVANT_TOPICS.stream()
                .filter((pubSubTopic) -> mConfigurationManager.getState(pubSubTopic).isEnabled())
                .collect(Collectors.toSet());
        climatizationStateData.getVttlStateHolder().setEnabledPubSubTopics(enabledPubSubTopics);
    }

    /**
     * Limits notifications to VTTL_RELEVANT_TOPICS, the same set checkPubSubTopicStates filters,
     * so notifications and the stored baseline cover the same topics.
     */
    private void registerPubSubTopicStateListener() {
        LOG.debug("Registering PubSubTopics State Listener");
        // register to receive info about pubsub changes
        mConfigurationManager.addStateListener(mPubSubTopicStateListener, RpcConstants.VTTL_RELEVANT_TOPICS);
    }

}
