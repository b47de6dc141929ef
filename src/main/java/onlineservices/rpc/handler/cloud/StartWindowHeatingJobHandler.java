package onlineservices.rpc.handler.cloud;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRPCCTStartWindowHeatingV2;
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
 * Handler for backend's Start Window Heating request.
 * In case of the default clima variant, a rejection error report together with the state report is sent
 * and the job is aborted. In case Clamp15 is on (or absent), error report together with window heating state
 * report are sent and the job is aborted. Otherwise window heating start is requested, and the vehicle
 * timeout and the stabilisation wait event are scheduled.
 */
public class StartWindowHeatingJobHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartWindowHeatingJobHandler.class);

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
    public StartWindowHeatingJobHandler(final MessageBroker messageBroker, final SelfSender selfSender, final ReportsSendingFacade reportSendingFacade,
            final Duration timeout, Duration waitTimeout) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
        mReportsSendingFacade = reportSendingFacade;
        mTimeout = timeout;
        mWaitTimeout = waitTimeout;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {

        LOG.info("Processing the event in StartWindowHeatingJobHandler.");
        if (event instanceof TTRPCCTStartWindowHeatingV2) {
            // The job is assigned before any branch, so both abort paths below have a current job
            // to remove.
            CloudJobData.TimeoutId timeoutId = stateData.assignCurrentJob(event);
            stateData.setTransactionId(((TTRPCCTStartWindowHeatingV2) event).getTransactionId());
            // The variant check comes before clamp 15, so a default-variant vehicle gets
            // FAILEDREJECTED even when clamp 15 is on.
            if (RpcUtils.isDefaultClimaVariant(stateData)) {
                handleWhenDefaultClimaVariant(stateData);
            } else if (stateData.isClamp15OnOrAbsent()) {
                handleWhenClamp15On(stateData);
            } else {
                handleWhenClamp15Off(timeoutId);
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of "
                    + TTRPCCTStartWindowHeatingV2.class.getSimpleName() + ".");
        }
    }

    private void handleWhenDefaultClimaVariant(ClimatizationStateData stateData) {
        LOG.info("Default clima mode. Sending error and state reports. Aborting.");
        mReportsSendingFacade.sendErrorAndStateReports(stateData, ErrorCode.APP_RPC_FAILEDREJECTED);
        stateData.removeCurrentJob(getClass());
    }

    /**
     * Unlike the default-variant path, this sends the window heating state report rather than the
     * general state report.
     */
    private void handleWhenClamp15On(ClimatizationStateData stateData) {
        LOG.debug("Clamp15 is ON. Sending error and window heating state reports. Aborting.");
        mReportsSendingFacade.sendErrorAndWindowHeatingStateReports(stateData, ErrorCode.APP_RPC_FAILEDCLAMP15);
        stateData.removeCurrentJob(getClass());
    }

    private void handleWhenClamp15Off(CloudJobData.TimeoutId timeoutId) {
        LOG.info("Clamp15 is Off. Handling StartWindowHeatingJob.");
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_WINDOW_HEATING_REQ, new Bool(true), new Bundle());
        // The guard timeout is tied to this job's id. The stabilisation event carries no id and
        // fires after the separate wait delay.
        mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mTimeout);
        mSelfSender.sendDelayed(new WindowHeatingStabilisationEvent(), mWaitTimeout);
    }
}
