/*
 * Records the clima setup reported by the vehicle. The value of each ClimaSetupStatusInd event is
 * wrapped in a UInt8 and stored on ClimatizationStateData, with no report or follow-up event.
 * Events of other types are only logged.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.ClimaSetupStatusInd;
import domain.vehicle.v1.models.UInt8;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;

public class ClimaSetupHandler implements EventHandler<ClimatizationStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(ClimaSetupHandler.class);

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData state) {
        LOG.info("Processing the event in ClimaSetupHandler.");
        if (event instanceof ClimaSetupStatusInd) {
            LOG.info("Event is instance of " + ClimaSetupStatusInd.class.getSimpleName() + ", proceeding.");
            ClimaSetupStatusInd climaSetupStatus = (ClimaSetupStatusInd) event;
            // The old value is overwritten without any comparison, so a repeated report simply
            // stores the same value again.
            state.setClimaSetup(new UInt8(climaSetupStatus.getValue()));
            LOG.debug("ClimaSetup has changed to " + state.getClimaSetup().getValue() + ".");
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                    + "has been received when expected instance " + "of " + ClimaSetupStatusInd.class.getSimpleName() + ".");
        }
    }
}
