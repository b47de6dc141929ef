/*
 * Stores each incoming outdoor Temperature event in the shared climatisation state data; any other
 * event type is only logged as a warning.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.Temperature;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;

public class OutdoorTemperatureHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(OutdoorTemperatureHandler.class);


    @Override
    public void handle(final Object event, final Bundle bundle, final ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in OutdoorTemperatureHandler.");

        if (event instanceof Temperature) {
            LOG.info("Received event of " + Temperature.class.getSimpleName());

            Temperature outdoorTemperature = (Temperature) event;
            // The value is only stored; this handler sends no report and no follow-up event for
            // it.
            climatizationStateData.setTemperature(outdoorTemperature);

        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance of " + Temperature.class.getSimpleName() + ".");
        }
    }

}
