// Stand-in for the unit's shared service framework (common.system.mod4): routes every event of
// a service to its handler on the looper thread and lets cloud jobs run one at a time.
package common.system.mod4.handler;

import common.system.mod4.logger.Logger;

import coreservices.configuration.PubSubTopicStateListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mindroid.os.Bundle;

import pubsub.MessageListener;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Dispatches events to handlers. The topic listener and the topic-state listener hand what they
 * receive to the SelfSender, so every event reaches handle() on the looper thread.
 *
 * <p>A message on a cloud job topic waits in a FIFO while a job is current and is handed to its
 * topic handler once none is. Other topic messages go to their topic handler, a Map to the
 * topic-state handler, a Timeout to the timeout handler of its class while it belongs to the
 * current job, anything else to the handler registered for its class.
 *
 * @param <T> the state data, built by the initialization handler
 */
public abstract class JobBufferingDispatcher<T extends CloudJobData> {

    private static final Logger LOG = Logger.getLogger(JobBufferingDispatcher.class, "MOD4");

    private final SelfSender mSelfSender;
    private final Set<PubSubTopic> mCloudJobTopics;

    private final Map<PubSubTopic, EventHandler<T>> mTopicHandlers = new HashMap<>();
    private final Map<Class<?>, EventHandler<T>> mEventHandlers = new HashMap<>();
    private final Map<Class<?>, TimeoutHandler<T>> mTimeoutHandlers = new HashMap<>();
    private InitializationHandler<T> mInitializationHandler;
    private EventHandler<T> mTopicStateHandler;

    private final Deque<TopicMessage> mWaitingJobs = new ArrayDeque<>();
    private final MessageListener mTopicListener;
    private final PubSubTopicStateListener mTopicStateListener;

    private T mStateData;
    private boolean mDestroyed;

    protected JobBufferingDispatcher(SelfSender selfSender, Set<PubSubTopic> cloudJobTopics) {
        mSelfSender = selfSender;
        mCloudJobTopics = cloudJobTopics;
        mTopicListener = (topic, value, extras) -> mSelfSender.send(new TopicMessage(topic, value, extras));
        mTopicStateListener = changed -> mSelfSender.send(changed);
    }

    protected void setInitializationHandler(InitializationHandler<T> initializationHandler) {
        mInitializationHandler = initializationHandler;
    }

    protected void setPubSubTopicStateHandler(EventHandler<T> topicStateHandler) {
        mTopicStateHandler = topicStateHandler;
    }

    protected void setTopicHandler(PubSubTopic topic, EventHandler<T> handler) {
        mTopicHandlers.put(topic, handler);
    }

    protected void setEventHandler(Class<?> eventClass, EventHandler<T> handler) {
        mEventHandlers.put(eventClass, handler);
    }

    protected void setTimeoutHandler(Class<? extends Timeout> timeoutClass, TimeoutHandler<T> handler) {
        mTimeoutHandlers.put(timeoutClass, handler);
    }

    /**
     * The listener to subscribe to topics: it posts each message to this dispatcher.
     */
    protected MessageListener getTopicListener() {
        return mTopicListener;
    }

    /**
     * The listener to register for topic state changes: it posts the changed states to this
     * dispatcher.
     */
    protected PubSubTopicStateListener getTopicStateListener() {
        return mTopicStateListener;
    }

    /**
     * Runs the initialization handler and keeps the state data it returns.
     */
    public void initialize() {
        LOG.info("Initializing " + getClass().getSimpleName());
        mStateData = mInitializationHandler.handle();
    }

    public T getStateData() {
        return mStateData;
    }

    /**
     * Handles one event, then hands on waiting jobs while no job is current. A handler's
     * exception is logged and does not stop the dispatcher.
     */
    public void handle(Object event) {
        if (mDestroyed) {
            LOG.warn("Dispatcher destroyed, dropping event " + event);
            return;
        }
        try {
            dispatch(event);
        } catch (RuntimeException e) {
            logFailure(event, e);
        }
        handOnWaitingJobs();
    }

    /**
     * Unsubscribes this dispatcher's topic listener from every topic.
     */
    public void removeAllSubscribedTopics(MessageBroker messageBroker) {
        messageBroker.unsubscribe(mTopicListener);
    }

    /**
     * Drops the waiting jobs; every later event is dropped too.
     */
    public void destroy() {
        LOG.info("Destroying " + getClass().getSimpleName() + ", " + mWaitingJobs.size() + " waiting job(s) dropped");
        mWaitingJobs.clear();
        mDestroyed = true;
    }

    private void dispatch(Object event) {
        if (event instanceof TopicMessage) {
            TopicMessage message = (TopicMessage) event;
            if (mCloudJobTopics.contains(message.mTopic)
                    && (!mWaitingJobs.isEmpty() || mStateData.currentJob().isPresent())) {
                mWaitingJobs.add(message);
                LOG.info("Job on " + message.mTopic + " waits for the current job, " + mWaitingJobs.size() + " waiting");
            } else {
                handleTopicMessage(message);
            }
        } else if (event instanceof Map) {
            if (mTopicStateHandler == null) {
                LOG.warn("No topic state handler, dropping " + event);
            } else {
                mTopicStateHandler.handle(event, new Bundle(), mStateData);
            }
        } else if (event instanceof Timeout) {
            handleTimeout((Timeout) event);
        } else {
            EventHandler<T> handler = mEventHandlers.get(event.getClass());
            if (handler == null) {
                LOG.warn("No handler for " + event.getClass().getName() + ", dropping it");
            } else {
                handler.handle(event, new Bundle(), mStateData);
            }
        }
    }

    private void handleTopicMessage(TopicMessage message) {
        EventHandler<T> handler = mTopicHandlers.get(message.mTopic);
        if (handler == null) {
            LOG.warn("No handler for topic " + message.mTopic + ", dropping its message");
            return;
        }
        Bundle extras = message.mExtras != null ? message.mExtras : new Bundle();
        handler.handle(message.mValue, extras, mStateData);
    }

    private void handleTimeout(Timeout timeout) {
        TimeoutHandler<T> handler = mTimeoutHandlers.get(timeout.getClass());
        if (handler == null) {
            LOG.warn("No handler for " + timeout.getClass().getName() + ", dropping it");
        } else if (!mStateData.isCurrentTimeout(timeout.getTimeoutId())) {
            LOG.info("Stale " + timeout + " dropped, its job is no longer current");
        } else {
            handler.handle(timeout, mStateData);
        }
    }

    private void handOnWaitingJobs() {
        while (!mDestroyed && !mWaitingJobs.isEmpty() && mStateData.currentJob().isEmpty()) {
            TopicMessage next = mWaitingJobs.poll();
            LOG.info("Handing on waiting job from " + next.mTopic + ", " + mWaitingJobs.size() + " still waiting");
            try {
                handleTopicMessage(next);
            } catch (RuntimeException e) {
                logFailure(next, e);
            }
        }
    }

    private void logFailure(Object event, RuntimeException e) {
        LOG.error("Handler failed on " + event + ": " + e);
        e.printStackTrace();
    }
}
