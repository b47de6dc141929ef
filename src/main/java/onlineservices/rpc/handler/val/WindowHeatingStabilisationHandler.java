/*
 * Reacts to the end of the window heating buffer time by marking the window heating data stable in
 * the shared state data. It then sends the evaluate event for whichever window heating job the
 * state data says is being processed, through the injected self sender.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.EvaluateStartWindowHeatingJob;
import onlineservices.rpc.event.EvaluateStopWindowHeatingJob;

/**
 * Handles the end of the window heating buffer time: the window heating data count as stable and
 * the running window heating job is evaluated.
 */
public class WindowHeatingStabilisationHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(WindowHeatingStabilisationHandler.class);

    private final SelfSender mSelfSender;

    public WindowHeatingStabilisationHandler(SelfSender selfSender) {
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData stateData) {
        LOG.debug("Processing the event in WindowHeatingStabilisationHandler.");
        // The stable flag is set before any evaluate event is sent. It is set even when no window
        // heating job runs.
        stateData.setWindowHeatingDataStable(true);

        // Start is checked before stop, so if both flags were true only the start evaluation event
        // would be sent.
        if (stateData.isProcessingStartWindowHeatingJob()) {
            LOG.debug("Window heating data are stable, evaluating start window heating job.");
            mSelfSender.send(new EvaluateStartWindowHeatingJob());
        } else if (stateData.isProcessingStopWindowHeatingJob()) {
            LOG.debug("Window heating data are stable, evaluating stop window heating job.");
            mSelfSender.send(new EvaluateStopWindowHeatingJob());
        } else {
            LOG.debug("No window heating job is processed, nothing to evaluate.");
        }
    }
}
