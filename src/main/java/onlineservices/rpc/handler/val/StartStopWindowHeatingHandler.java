/*
 * Routes a Bool window heating status from the vehicle to the running start or stop window heating
 * job. The status is written into the state and an evaluation event is posted with sendFirst.
 * Outside both jobs the status is discarded.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.Bool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.EvaluateStartWindowHeatingJob;
import onlineservices.rpc.event.EvaluateStopWindowHeatingJob;

public class StartStopWindowHeatingHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartStopWindowHeatingHandler.class);
    private final SelfSender mSelfSender;

    public StartStopWindowHeatingHandler(SelfSender selfSender) {
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.info("Processing the event in StartStopWindowHeatingHandler.");
        if (event instanceof Bool) {
            LOG.info("WindowHeatingStateHandler, event received: " + event.getClass().getSimpleName());
            final Bool windowHeatingStatus = (Bool) event;
            // The start job is checked first, so if both job checks held, only the start path
            // would run.
            if (stateData.isProcessingStartWindowHeatingJob()) {
                LOG.info("Window heating - start job.");
                stateData.setWindowHeatingStatus(windowHeatingStatus);
                // The received flag is set only on the start path; StartWindowHeatingHandler
                // requires it before it judges the status.
                stateData.setStartWindowHeatingJobWindowHeatingStatusReceived(true);
                mSelfSender.sendFirst(new EvaluateStartWindowHeatingJob());
            } else if (stateData.isProcessingStopWindowHeatingJob()) {
                LOG.info("Window heating - stop job.");
                stateData.setWindowHeatingStatus(windowHeatingStatus);
                // The stop path sets no received flag; the stop evaluation only needs a non-null
                // status.
                mSelfSender.sendFirst(new EvaluateStopWindowHeatingJob());
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + Bool.class.getSimpleName() + ".");
        }
    }
}
