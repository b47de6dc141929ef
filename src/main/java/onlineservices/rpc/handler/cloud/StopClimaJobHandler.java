package onlineservices.rpc.handler.cloud;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRPCCTStopClimaV2;
import domain.vehicle.v1.models.Bool;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.StopClimaWaitEvent;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Handler for RPC Stop Climatization event received from the backend.
 * It schedules the vehicle timeout and the stabilization wait event, and requests the vehicle
 * to stop climatization.
 */
public class StopClimaJobHandler implements EventHandler<ClimatizationStateData>{

    private static final Logger LOG = LoggerUtil.getLogger(StopClimaJobHandler.class);

    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;
    private final Duration mVehicleTimeout;
    private final ReportsSendingFacade mReportsSendingFacade;

    /**
     * @param messageBroker broker to publish requests to.
     * @param selfSender includes publisher of events to the handler itself.
     * @param reportSendingFacade to be used to send report to the DIRA.
     * @param vehicleTimeout guard timeout to wait for vehicle feedback.
     */
    public StopClimaJobHandler(final MessageBroker messageBroker, final SelfSender selfSender,
            final ReportsSendingFacade reportSendingFacade, final Duration vehicleTimeout) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
        mVehicleTimeout = vehicleTimeout;
        mReportsSendingFacade = reportSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in StopClimaJobHandler.");

        // A stop has no preconditions. Every matching event requests the stop, regardless of clamp
        // 15 or clima variant.
        if (event instanceof TTRPCCTStopClimaV2) {
            LOG.info("Event is instance of " + TTRPCCTStopClimaV2.class.getSimpleName() + ", proceeding.");
            climatizationStateData.setTransactionId(((TTRPCCTStopClimaV2)event).getTransactionId());
            final CloudJobData.TimeoutId timeoutId = climatizationStateData.assignCurrentJob(event);
            // Both delayed events are scheduled before the request is published, the reverse of
            // the start handler. The timeout refers to the job assigned just above.
            mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mVehicleTimeout);
            mSelfSender.sendDelayed(new StopClimaWaitEvent(), RpcConstants.STOP_CLIMA_STABILIZATION_WAITING_TIME);
            // Same topic the start handler uses; false requests stopping climatization.
            mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_REQ, new Bool(false));
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                + "has been received when expected instance of " + TTRPCCTStopClimaV2.class.getSimpleName() + ".");
        }
    }
}
