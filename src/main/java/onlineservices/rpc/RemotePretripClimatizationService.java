/*
 * Runs the RPC dispatcher as a mindroid service. onCreate builds the broker, preferences, report
 * caches and a Handler that passes each message's obj into the dispatcher, then constructs and
 * initializes the dispatcher. That one Handler backs both the self sender and the sending observer
 * factory, so internal events and sending callbacks re-enter the dispatcher through the same path.
 * onDestroy saves the dispatcher's state data to the "RPC" preferences, then unsubscribes and
 * destroys it.
 */
package onlineservices.rpc;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.mindroid.HandlerSelfSender;
import common.system.mod4.mindroid.SharedPreferencesProvider;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;

import coreservices.configuration.ConfigurationManager;

import java.time.Instant;
import java.util.Map;

import mindroid.app.Service;
import mindroid.content.SharedPreferences;
import mindroid.os.Handler;
import mindroid.os.Message;

import onlineservices.rpc.reports.DefaultPersistenceMapping;
import onlineservices.rpc.serialization.RpcSerializer;

import pubsub.broker.MessageBroker;

public class RemotePretripClimatizationService extends Service {

	private static final Logger LOG = LoggerUtil.getLogger(RemotePretripClimatizationService.class);

	/**
	 * Preference key under which onDestroy stores the save time as an ISO-8601 Instant string.
	 */
	private static final String TIMESTAMP = "timestamp";

	/**
	 * Assigned in onCreate after the forwarding Handler is created. The Handler reads this field
	 * only when a message is handled.
	 */
	private RemotePretripClimatization mRpc;
	private MessageBroker mMessageBroker;
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate() {
		LOG.info("RPC Service initialization");

		ConfigurationManager configurationManager = new ConfigurationManager();
		mMessageBroker = new MessageBroker();
		SharedPreferencesProvider sharedPreferencesProvider =
				(name, mode) -> getBaseContext().getSharedPreferences(name, mode.getMindroidValue());
		// Opens the same "RPC" file that the dispatcher opens through the provider, so the values
		// saved on destroy go where the dispatcher's Persistence reads.
		mSharedPreferences = sharedPreferencesProvider.apply("RPC");

		Handler rpcForwardingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message with a null obj is logged and dropped instead of being dispatched.
				if (msg.obj != null) {
					mRpc.handle(msg.obj);
				} else {
					LOG.error("Received message with an empty event object. Message:" + msg.toString());
				}
			}
		};

		// Start RPC
		UnacknowledgedReportCache unacknowledgedReportCache = new UnacknowledgedReportCache();
		LastSentReports lastSentReports = new LastSentReports();
		// Gets the same two caches as the dispatcher plus the forwarding Handler, so its observers
		// share report bookkeeping and post through the same path.
		SendingObserverFactory sendingObserverFactory =
				new SendingObserverFactory(unacknowledgedReportCache, lastSentReports, mMessageBroker,
						rpcForwardingHandler);

		mRpc = new RemotePretripClimatization(configurationManager, mMessageBroker, sharedPreferencesProvider,
				new RpcSerializer(), new HandlerSelfSender(rpcForwardingHandler),
				RpcConstants.VEHICLE_RESPONSE_TIMEOUT, unacknowledgedReportCache, lastSentReports, sendingObserverFactory);
		// Called after the constructor has registered every handler.
		mRpc.initialize();
	}

	@Override
	public void onDestroy() {
		LOG.info("RPC Service destroy");

		// State is saved first, while mRpc still holds it. Unsubscribing from the broker and
		// destroying come after.
		storeDataToSharedPreferences();
		mRpc.removeAllSubscribedTopics(mMessageBroker);
		mRpc.destroy();
	}

	private void storeDataToSharedPreferences() {
		LOG.info("Saving data from cache to sharedPreferences file.");
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		DefaultPersistenceMapping persistenceMapper = new DefaultPersistenceMapping(new RpcSerializer());
		edit.putString(TIMESTAMP, Instant.now().toString());
		// The mapper turns the current state data into string key/value pairs. They are written
		// next to the timestamp, and all the puts take effect together on commit.
		Map<String, String> valuesToPersist = persistenceMapper.apply(mRpc.getStateData());
		valuesToPersist.forEach((key, value) -> edit.putString(key, value));
		edit.commit();
	}
}
