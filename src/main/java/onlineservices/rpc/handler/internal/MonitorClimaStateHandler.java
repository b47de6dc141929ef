/*
 * Sends a state report for the shared climatization data when a MonitorEvent arrives, unless the
 * data records that a state report was already sent; any other event type is only logged as a
 * warning.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.MonitorEvent;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class MonitorClimaStateHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(MonitorClimaStateHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;

    public MonitorClimaStateHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle extras, ClimatizationStateData stateData) {
        LOG.info("Processing the event in MonitorClimaStateHandler.");
        if (event instanceof MonitorEvent) {
            LOG.info("Event is instance of " + MonitorEvent.class.getSimpleName() + ", proceeding.");
            // The sent flag on the shared data decides the outcome here. SEND_IF_NOT_DUPLICATED is
            // passed through to the facade, which handles duplicates itself.
            if (stateData.isStateReportSent() == false) {
                LOG.info("There is no ParkHeaterClimaMode after receiving ParkHeaterErrorReason.");
                mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
            } else {
                LOG.info("There is ParkHeaterClimaMode after receiving ParkHeaterErrorReason, aborting.");
            }
        } else {
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of " + MonitorEvent.class.getSimpleName() + ".");
        }
    }
}
