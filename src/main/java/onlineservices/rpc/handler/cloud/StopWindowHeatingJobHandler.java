package onlineservices.rpc.handler.cloud;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRPCCTStopWindowHeatingV2;
import domain.vehicle.v1.models.Bool;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.event.WindowHeatingStabilisationEvent;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Handler for backend's event indicating Stop Window Heating request.
 * In case of the default clima variant, a rejection error report together with the state report is sent
 * and the job is aborted. Otherwise window heating stop is requested, and the vehicle timeout and the
 * stabilisation wait event are scheduled.
 */
public class StopWindowHeatingJobHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StopWindowHeatingJobHandler.class);

    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;
    private final ReportsSendingFacade mReportsSendingFacade;
    private final Duration mTimeout;
    private Duration mWaitTimeout;

    /**
     * @param messageBroker broker to publish requests to.
     * @param selfSender includes publisher of events to the handler itself.
     * @param reportSendingFacade to be used to send report to the DIRA.
     * @param timeout guard timeout to wait for vehicle feedback.
     * @param waitTimeout delay before the window heating stabilisation event.
     */
    public StopWindowHeatingJobHandler(MessageBroker messageBroker, SelfSender selfSender,
            ReportsSendingFacade reportSendingFacade, Duration timeout, Duration waitTimeout) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
        mReportsSendingFacade = reportSendingFacade;
        mTimeout = timeout;
        mWaitTimeout = waitTimeout;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.info("Processing the event in StopWindowHeatingJobHandler.");

        if (event instanceof TTRPCCTStopWindowHeatingV2) {
            LOG.info("Event is instance of " + TTRPCCTStopWindowHeatingV2.class.getSimpleName() + ", proceeding.");
            // The transaction id is stored before any branch, so the rejection reports carry it too.
            stateData.setTransactionId(((TTRPCCTStopWindowHeatingV2)event).getTransactionId());
            // The default variant is rejected before anything is sent to the vehicle. No clamp 15
            // check is made for stopping window heating.
            if (RpcUtils.isDefaultClimaVariant(stateData)) {
                LOG.info("Default clima mode. Sending error and state reports. Aborting.");
                mReportsSendingFacade.sendErrorAndStateReports(stateData, ErrorCode.APP_RPC_FAILEDREJECTED);
                stateData.removeCurrentJob(getClass());
            } else {
                LOG.info("Extended clima mode, proceeding.");
                // The stop request is published before the job is assigned and the timers are
                // scheduled.
                mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_REQ,
                        new Bool(false), new Bundle());
                final CloudJobData.TimeoutId timeoutId = stateData.assignCurrentJob(event);
                // The timeout is tied to the job assigned above. The stabilisation event is
                // scheduled separately with its own wait delay.
                mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mTimeout);
                mSelfSender.sendDelayed(new WindowHeatingStabilisationEvent(), mWaitTimeout);
            }

        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                + "has been received when expected instance of " + TTRPCCTStopWindowHeatingV2.class.getSimpleName() + ".");
        }
    }
}
