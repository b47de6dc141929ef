/*
 * Builds the remote pre-trip climatization dispatcher by registering every handler it routes to,
 * all inside the constructor. The constructor creates one Persistence and one ReportsSendingFacade
 * and hands them to the handlers, so report sending and caching go through a single shared facade.
 * Work reaches the handlers by three keys: pub-sub topics (cloud jobs, vehicle status values and
 * report acknowledgements), internal event classes posted back through the self sender, and a
 * timeout class. Several handler objects are registered under more than one key, so the events,
 * timeouts and topics of one feature share that object's state. The class keeps no instance fields
 * of its own, and only the five cloud job topics are passed to the base.
 */
package onlineservices.rpc;

import common.system.mod4.acknowledgement.AcknowledgedReportHandler;
import common.system.mod4.acknowledgement.UnacknowledgedReport;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.acknowledgement.UnacknowledgedReportHandler;
import common.system.mod4.handler.JobBufferingDispatcher;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.mindroid.SharedPreferencesProvider;
import common.system.mod4.persistence.Persistence;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;
import common.system.mod4.serialization.ISerializer;

import coreservices.configuration.ConfigurationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mindroid.content.SharedPreferences;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.EvaluateStartWindowHeatingJob;
import onlineservices.rpc.event.EvaluateStopWindowHeatingJob;
import onlineservices.rpc.event.MonitorEvent;
import onlineservices.rpc.event.MonitorInVehicleSettingsEvent;
import onlineservices.rpc.event.MonitoringClimaMode;
import onlineservices.rpc.event.MonitoringParkHeaterErrorReason;
import onlineservices.rpc.event.SetSettingsJobStabilityEvent;
import onlineservices.rpc.event.StartClimaEvent;
import onlineservices.rpc.event.StartClimaWaitEvent;
import onlineservices.rpc.event.StopClimaEvent;
import onlineservices.rpc.event.StopClimaWaitEvent;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.event.WindowHeatingMonitorNewValuesReceived;
import onlineservices.rpc.event.WindowHeatingStabilisationEvent;
import onlineservices.rpc.event.debouncing.Clamp15DebouncingTimeoutEvent;
import onlineservices.rpc.event.debouncing.Clamp15LastReportSentEvent;
import onlineservices.rpc.event.debouncing.LastSentSettingsReportDebouncingEvent;
import onlineservices.rpc.event.debouncing.LastSentStateReportDebouncingEvent;
import onlineservices.rpc.event.debouncing.MonitorInVehicleSettingsDebouncingTimeoutEvent;
import onlineservices.rpc.event.debouncing.MonitorInVehicleStateDebouncingTimeoutEvent;
import onlineservices.rpc.event.debouncing.WindowHeatingDebouncingTimeout;
import onlineservices.rpc.event.debouncing.WindowHeatingReportSendTimeout;
import onlineservices.rpc.handler.cloud.SetSettingsJobHandler;
import onlineservices.rpc.handler.cloud.StartClimaJobHandler;
import onlineservices.rpc.handler.cloud.StartWindowHeatingJobHandler;
import onlineservices.rpc.handler.cloud.StopClimaJobHandler;
import onlineservices.rpc.handler.cloud.StopWindowHeatingJobHandler;
import onlineservices.rpc.handler.internal.MonitorClimaStateHandler;
import onlineservices.rpc.handler.internal.MonitorInVehicleSettingsHandler;
import onlineservices.rpc.handler.internal.PubSubTopicStateChangeHandler;
import onlineservices.rpc.handler.internal.RpcInitializationHandler;
import onlineservices.rpc.handler.internal.SetSettingsJobStabilityEventHandler;
import onlineservices.rpc.handler.internal.StartClimaHandler;
import onlineservices.rpc.handler.internal.StopClimaHandler;
import onlineservices.rpc.handler.internal.VehicleTimeoutHandler;
import onlineservices.rpc.handler.internal.WindowHeatingMonitorHandler;
import onlineservices.rpc.handler.val.AdditionalWindowHeatingCurrentStateHandler;
import onlineservices.rpc.handler.val.AdditionalWindowHeatingSetupHandler;
import onlineservices.rpc.handler.val.Clamp15Handler;
import onlineservices.rpc.handler.val.ClimaSetupHandler;
import onlineservices.rpc.handler.val.EnableDisableClimaWithoutExtSupplyHandler;
import onlineservices.rpc.handler.val.ExtendedConditioningSetupHandler;
import onlineservices.rpc.handler.val.MonitorInVehicleClimatisationStateHandler;
import onlineservices.rpc.handler.val.OutdoorTemperatureHandler;
import onlineservices.rpc.handler.val.ParkHeaterClimaModeHandler;
import onlineservices.rpc.handler.val.ParkHeaterErrorReasonHandler;
import onlineservices.rpc.handler.val.RemainingClimateTimeHandler;
import onlineservices.rpc.handler.val.StartStopClimaHandler;
import onlineservices.rpc.handler.val.StartStopWindowHeatingHandler;
import onlineservices.rpc.handler.val.StartWindowHeatingHandler;
import onlineservices.rpc.handler.val.StopWindowHeatingHandler;
import onlineservices.rpc.handler.val.TargetTemperatureHandler;
import onlineservices.rpc.handler.val.UnlockClimatingSetupHandler;
import onlineservices.rpc.handler.val.WindowHeatingStabilisationHandler;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * RemotePretripClimatization class
 * responsible for remote pre trip climatization
 */
public class RemotePretripClimatization extends JobBufferingDispatcher<ClimatizationStateData> {

	/**
	 * Logger for this class, tagged with the shared RPC log tag through LoggerUtil.
	 */
	private static final Logger LOG = LoggerUtil.getLogger(RemotePretripClimatization.class);

	/**
	 * Holds the five cloud job topics given to the base dispatcher. Each of them also gets a topic
	 * handler in the constructor, while the acknowledgement and vehicle topics are left out of
	 * this set.
	 */
	private static final Set<PubSubTopic> CLOUD_PUB_SUB_TOPICS;

	static {
		// Filled in a local mutable set first and only then published, so the static field never
		// points at a half-built collection.
		Set<PubSubTopic> tempTopics = new HashSet<>();
		tempTopics.add(PubSubTopic.RemotePreTripClimatisation.Cloud.START_WINDOW_HEATING_JOB);
		tempTopics.add(PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_WINDOW_HEATING_JOB);
		tempTopics.add(PubSubTopic.RemotePreTripClimatisation.Cloud.START_CLIMA_JOB);
		tempTopics.add(PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_CLIMA_JOB);
		tempTopics.add(PubSubTopic.RemotePreTripClimatisation.Cloud.SET_CLIMATISATION_SETTINGS_JOB);
		// No reference to tempTopics escapes the static block, so this wrapper leaves the set
		// effectively read-only for the life of the class.
		CLOUD_PUB_SUB_TOPICS = Collections.unmodifiableSet(tempTopics);
	}

	/**
	 * The only class constructor.
	 *
	 * @param configurationManager         - configuration manager instance
	 * @param messageBroker                - message broker instance
	 * @param sharedPreferencesProvider    - shared preferences provider instance
	 * @param serializer                   - serializer
	 * @param selfSender                   - self sender
	 * @param timeoutVehicleAfter          - timeout for vehicle responses
	 * @param unacknowledgedReportCache    - cache for unacknowledged reports
	 * @param lastSentReports              - cache for last sent reports
	 * @param sendingObserverFactory       - sending observer factory
	 */
	public RemotePretripClimatization(ConfigurationManager configurationManager,
									  MessageBroker messageBroker,
									  SharedPreferencesProvider sharedPreferencesProvider,
									  ISerializer serializer,
									  SelfSender selfSender,
									  Duration timeoutVehicleAfter,
									  UnacknowledgedReportCache unacknowledgedReportCache,
									  LastSentReports lastSentReports,
									  SendingObserverFactory sendingObserverFactory) {
		// The base constructor must run first. It receives the self sender and the cloud job
		// topics, and the getTopicListener and getTopicStateListener calls below depend on the
		// base already being built.
		super(selfSender, CLOUD_PUB_SUB_TOPICS);

		// Uses the "RPC" preferences file. RemotePretripClimatizationService writes its state
		// snapshot under the same name on destroy, so both work on the same file.
		SharedPreferences sharedPref = sharedPreferencesProvider.apply("RPC");

		// This Persistence is handed only to the initialization handler. No other handler
		// registered here receives it.
		Persistence persistence = new Persistence(messageBroker, serializer, sharedPref);
		// A single facade instance is built over the caller's last-sent and unacknowledged-report
		// caches. Passing this one object to most handlers below lets all of them share the same
		// report bookkeeping.
		ReportsSendingFacade reportsSendingFacade =
				new ReportsSendingFacade(messageBroker, lastSentReports, unacknowledgedReportCache,
						sendingObserverFactory);

		// Receives this dispatcher's own topic listener and topic-state listener along with
		// persistence and the facade, which ties the initialization handler to this instance.
		setInitializationHandler(new RpcInitializationHandler(configurationManager, messageBroker, persistence,
				getTopicListener(), getTopicStateListener(), reportsSendingFacade, selfSender));

		// Changes in pub-sub topic state are routed to a handler that holds only the shared
		// facade.
		setPubSubTopicStateHandler(new PubSubTopicStateChangeHandler(reportsSendingFacade));

		LOG.info("Setting topic handlers for RPC.");

		// The two window-heating job handlers get the vehicle response timeout plus their own
		// stabilization time from RpcConstants. The clima job handlers below get only the timeout.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.START_WINDOW_HEATING_JOB,
				new StartWindowHeatingJobHandler(messageBroker, selfSender, reportsSendingFacade,
						timeoutVehicleAfter, RpcConstants.START_WINDOW_HEATING_VEHICLE_RESPONSES_STABILIZATION_TIME));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_WINDOW_HEATING_JOB,
				new StopWindowHeatingJobHandler(messageBroker, selfSender, reportsSendingFacade,
						timeoutVehicleAfter, RpcConstants.STOP_WINDOW_HEATING_VEHICLE_RESPONSES_STABILIZATION_TIME));
		// The vehicle status handler for this topic receives only the self sender. It can post
		// internal events back into this dispatcher, but it does not get the facade.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_STATUS,
				new StartStopWindowHeatingHandler(selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_CURRENT_STATE,
				new AdditionalWindowHeatingCurrentStateHandler(reportsSendingFacade, selfSender));
		// The stabilisation event handler also takes only the self sender and gets no facade.
		setEventHandler(WindowHeatingStabilisationEvent.class, new WindowHeatingStabilisationHandler(selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_ERROR_REASON,
				new ParkHeaterErrorReasonHandler(reportsSendingFacade, selfSender));
		// The evaluate events for starting and stopping window heating are handled by
		// facade-backed handlers, separate from the job handlers that receive the cloud topics.
		setEventHandler(EvaluateStartWindowHeatingJob.class,
				new StartWindowHeatingHandler(reportsSendingFacade));
		setEventHandler(EvaluateStopWindowHeatingJob.class, new StopWindowHeatingHandler(reportsSendingFacade));
		// This is the only timeout registration in the class. VehicleTimeout goes to a
		// facade-backed handler.
		setTimeoutHandler(VehicleTimeout.class, new VehicleTimeoutHandler(reportsSendingFacade));
		// One Clamp15Handler object serves the CLAMP_15 topic and both debouncing events, so any
		// debouncing state it keeps is shared across all three keys.
		Clamp15Handler clamp15Handler = new Clamp15Handler(reportsSendingFacade, selfSender);
		// This is the only non-RemotePreTripClimatisation topic registered here; it uses the
		// general Vehicle topic group.
		setTopicHandler(PubSubTopic.Vehicle.CLAMP_15, clamp15Handler);
		setEventHandler(Clamp15DebouncingTimeoutEvent.class, clamp15Handler);
		setEventHandler(Clamp15LastReportSentEvent.class, clamp15Handler);
		// The start and stop clima job handlers take the broker, self sender, facade and timeout
		// in that order. The window-heating job handlers also take a stabilization time, which
		// these do not.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.START_CLIMA_JOB,
				new StartClimaJobHandler(messageBroker, selfSender, reportsSendingFacade, timeoutVehicleAfter));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.STOP_CLIMA_JOB,
				new StopClimaJobHandler(messageBroker, selfSender, reportsSendingFacade, timeoutVehicleAfter));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_STATUS,
				new StartStopClimaHandler(selfSender));
		// One StartClimaHandler handles both the wait event and the start event, so state set on
		// the wait event is visible to the start event.
		StartClimaHandler startClimaHandler = new StartClimaHandler(reportsSendingFacade);
		setEventHandler(StartClimaWaitEvent.class, startClimaHandler);
		setEventHandler(StartClimaEvent.class, startClimaHandler);
		// The stop side uses the same pattern: one StopClimaHandler object for StopClimaWaitEvent
		// and StopClimaEvent.
		StopClimaHandler stopClimaHandler = new StopClimaHandler(reportsSendingFacade);
		setEventHandler(StopClimaWaitEvent.class, stopClimaHandler);
		setEventHandler(StopClimaEvent.class, stopClimaHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_CLIMA_MODE,
				new ParkHeaterClimaModeHandler(reportsSendingFacade, selfSender));
		// The remaining-time topic handler gets the facade but no self sender, unlike the
		// neighbouring vehicle value handlers.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.PARK_HEATER_REMAINING_TIME,
				new RemainingClimateTimeHandler(reportsSendingFacade));
		// MonitorEvent is mapped to the clima-state monitor handler, which holds only the facade.
		setEventHandler(MonitorEvent.class, new MonitorClimaStateHandler(reportsSendingFacade));
		// One window-heating monitor object receives new values, the debouncing timeout and the
		// report-send timeout, so all three events act on the same state.
		WindowHeatingMonitorHandler windowHeatingMonitorHandler = new WindowHeatingMonitorHandler(reportsSendingFacade, selfSender);
		setEventHandler(WindowHeatingMonitorNewValuesReceived.class, windowHeatingMonitorHandler);
		setEventHandler(WindowHeatingDebouncingTimeout.class, windowHeatingMonitorHandler);
		setEventHandler(WindowHeatingReportSendTimeout.class, windowHeatingMonitorHandler);
		// This constructor takes the timeout before the facade, the reverse of the clima job
		// handlers, so keep the order in mind when editing the arguments.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.SET_CLIMATISATION_SETTINGS_JOB,
				new SetSettingsJobHandler(messageBroker, selfSender, timeoutVehicleAfter, reportsSendingFacade));
		// The stability event of the settings job is handled separately from the cloud topic, by a
		// facade-only handler.
		setEventHandler(SetSettingsJobStabilityEvent.class, new SetSettingsJobStabilityEventHandler(reportsSendingFacade));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.ENABLE_DISABLE_CLIMA_WITHOUT_EXT_SUPPLY_STATUS,
				new EnableDisableClimaWithoutExtSupplyHandler(reportsSendingFacade, selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.EXTENDED_CONDITIONING_SETUP_STATUS,
				new ExtendedConditioningSetupHandler(reportsSendingFacade, selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.TARGET_TEMPERATURE_STATUS,
				new TargetTemperatureHandler(reportsSendingFacade, selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.UNLOCK_CLIMATING_SETUP_STATUS,
				new UnlockClimatingSetupHandler(reportsSendingFacade, selfSender));
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.ADDITIONAL_WINDOW_HEATING_SETUP_STATUS,
				new AdditionalWindowHeatingSetupHandler(reportsSendingFacade, selfSender));
		// The outdoor temperature and clima setup handlers are built with no dependencies, so they
		// can neither send reports through the facade nor post events.
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.OUTDOOR_TEMPERATURE,
				new OutdoorTemperatureHandler());
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Vehicle.CLIMA_SETUP_STATUS, new ClimaSetupHandler());
		// One settings monitor object handles the last-sent-report debouncing event, the
		// debouncing timeout and the monitor event, so its debouncing state is shared.
		MonitorInVehicleSettingsHandler monitorInVehicleSettingsHandler = new MonitorInVehicleSettingsHandler(reportsSendingFacade, selfSender);
		setEventHandler(LastSentSettingsReportDebouncingEvent.class, monitorInVehicleSettingsHandler);
		setEventHandler(MonitorInVehicleSettingsDebouncingTimeoutEvent.class, monitorInVehicleSettingsHandler);
		setEventHandler(MonitorInVehicleSettingsEvent.class, monitorInVehicleSettingsHandler);
		// One climatisation-state monitor object handles four events, covering debouncing plus the
		// clima mode and park heater error monitoring events.
		MonitorInVehicleClimatisationStateHandler monitorInVehicleClimatisationStateHandler = new MonitorInVehicleClimatisationStateHandler(reportsSendingFacade, selfSender);
		setEventHandler(LastSentStateReportDebouncingEvent.class, monitorInVehicleClimatisationStateHandler);
		setEventHandler(MonitorInVehicleStateDebouncingTimeoutEvent.class, monitorInVehicleClimatisationStateHandler);
		setEventHandler(MonitoringClimaMode.class, monitorInVehicleClimatisationStateHandler);
		setEventHandler(MonitoringParkHeaterErrorReason.class, monitorInVehicleClimatisationStateHandler);
		// Built over the caller's unacknowledged-report cache, the self sender and the broker.
		UnacknowledgedReportHandler<ClimatizationStateData> unacknowledgedReportHandler =
				new UnacknowledgedReportHandler<>(unacknowledgedReportCache, selfSender, messageBroker);
		// This handler is registered as the cache's observer for new reports and also as the
		// handler for UnacknowledgedReport events, so it is reached both through the cache and
		// through dispatched events.
		unacknowledgedReportCache.setNewReportObserver(unacknowledgedReportHandler);
		setEventHandler(UnacknowledgedReport.class, unacknowledgedReportHandler);
		// One acknowledgement handler serves all ten acknowledgement topics below and works on the
		// same cache as the unacknowledged-report handler.
		AcknowledgedReportHandler<ClimatizationStateData> acknowledgedReportHandler =
				new AcknowledgedReportHandler<>(unacknowledgedReportCache, selfSender);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_ACK, acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT_ACK, acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK,
				acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_ACK, acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_START_CLIMA_JOB_ACK,
				acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_STOP_CLIMA_JOB_ACK,
				acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.TEMPERATURE_REPORT_ACK, acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_ACK,
				acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB_ACK,
				acknowledgedReportHandler);
		setTopicHandler(PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB_ACK,
				acknowledgedReportHandler);
	}
}
