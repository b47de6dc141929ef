/*
 * Feeds a Bool start/stop clima status from the vehicle into a running start or stop clima job.
 * The status is stored in the state's StartStopClimaData, and then a StartClimaEvent or
 * StopClimaEvent is sent through the SelfSender, depending on which job is being processed.
 * Without such a job the Bool event is only logged.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.Bool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.StartStopClimaData;
import onlineservices.rpc.event.StartClimaEvent;
import onlineservices.rpc.event.StopClimaEvent;

public class StartStopClimaHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartStopClimaHandler.class);
    private final SelfSender mSelfSender;

    public StartStopClimaHandler(SelfSender selfSender) {
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in StartStopClimaHandler.");
        // Events of any other type fall through with no logging and no state change.
        if (event instanceof Bool) {
            LOG.info("Processing event of " + Bool.class.getSimpleName());
            if (climatizationStateData.isProcessingStartOrStopClimaJob()) {
                final Bool isClimaStartStop = (Bool) event;
                LOG.info("Processing StartOrStopClimaJob.");
                final StartStopClimaData startStopClimaData = climatizationStateData.getStartStopClimaData();
                // The status is stored before the follow-up event is sent, so whatever handles
                // that event can already read it.
                startStopClimaData.setStartStopClimaStatus(isClimaStartStop);

                // If neither specific job check holds, the status stays stored but no event is
                // sent.
                if (climatizationStateData.isProcessingStartClimaJob()) {
                    mSelfSender.send(new StartClimaEvent());
                } else if (climatizationStateData.isProcessingStopClimaJob()) {
                    mSelfSender.send(new StopClimaEvent());
                }
            } else {
                LOG.warn("Event of a type " + event.getClass().getSimpleName()
                        + "has been received when expected instance of " + Bool.class.getSimpleName()
                        + " or " + StopClimaEvent.class.getSimpleName() + ".");
            }
        }
    }
}
