/*
 * Handles the end of the set-settings stability period by recording on the shared set-settings
 * data that the period has expired. Only if that data is already complete does it hand the request
 * to the accepted or rejected path inherited from SetSettingsFlow, taking the rejected path when
 * an error code is set. With incomplete data the call only sets the flag and logs.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.handler.val.common.SetSettingsFlow;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class SetSettingsJobStabilityEventHandler implements EventHandler<ClimatizationStateData>, SetSettingsFlow  {

    private final ReportsSendingFacade mReportsSendingFacade;

    public SetSettingsJobStabilityEventHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    private static final Logger LOG = LoggerUtil.getLogger(SetSettingsJobStabilityEventHandler.class);

    @Override
    public void handle(Object eventType, Bundle eventData, ClimatizationStateData stateData) {
        // The flag is set before the completeness check, so it is recorded whichever branch runs,
        // including the incomplete one.
        stateData.getSetSettingsData().setSetSettingsJobStabilityPeriodExpired(true);
        LOG.debug("Set settings stability period has expired.");

        if (stateData.getSetSettingsData().areDataForSetSettingsJobComplete()) {
            if (stateData.getSetSettingsData().isErrorCodeSet()) {
                LOG.debug("Data received are complete. Vehicle rejected request.");
                handleWhenVehicleRejectedRequest(stateData, stateData.getSetSettingsData(), mReportsSendingFacade);
            } else {
                LOG.debug("Data received are complete. Vehicle accepted request.");
                handleWhenVehicleAcceptedRequest(stateData, stateData.getSetSettingsData(), mReportsSendingFacade);
            }
        } else {
            LOG.debug("Data received are incomplete.");
        }
    }
}
