/*
 * Reacts to the vehicle not answering in time by sending timeout reports that fit the job being
 * processed, then removing that job. The checks run in a fixed order (service initialization, set
 * settings, start clima, window heating, then any other job), so the first match decides which
 * reports go out. During initialization, only the reports the initialization job has not yet sent
 * go out, each marked with the timeout error when its data is incomplete.
 */
package onlineservices.rpc.handler.internal;

import common.system.mod4.handler.Timeout;
import common.system.mod4.handler.TimeoutHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class VehicleTimeoutHandler implements TimeoutHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(VehicleTimeoutHandler.class);
    private final ReportsSendingFacade mReportsSendingFacade;

    public VehicleTimeoutHandler(ReportsSendingFacade reportsSendingFacade) {
        mReportsSendingFacade = reportsSendingFacade;
    }

    @Override
    public void handle(Timeout timeout, ClimatizationStateData stateData) {

        LOG.info("Vehicle timeout occurred.");

        if (stateData.isProcessingRpcServiceInitialization()) {
            handleInServiceInitializationContext(stateData);
        } else if (stateData.isProcessingSetSettingsJob()) {
            LOG.info("Handling in set settings context, sending settings and error report.");
            // The settings data is filled from the state data before the error and settings
            // reports are sent.
            SetSettingsData data = stateData.getSetSettingsData();
            data.setDataFromVehicle(stateData);
            mReportsSendingFacade.sendErrorAndSettingReports(stateData, ErrorCode.APP_RPC_FAILEDTIMEOUT);
        } else if (stateData.isProcessingStartClimaJob()) {
            LOG.info("Processing StartClimaJob, sending error and state reports.");
            mReportsSendingFacade.sendErrorAndStateReports(stateData, ErrorCode.APP_RPC_FAILEDTIMEOUT);
        } else if (stateData.isProcessingWindowHeatingJob()) {
            LOG.info("Processing StartWindowHeatingJob, sending error and window heating state reports.");
            mReportsSendingFacade.sendErrorAndWindowHeatingStateReports(stateData, ErrorCode.APP_RPC_FAILEDTIMEOUT);
        } else {
            LOG.info("Processing unknown job, sending error report.");
            mReportsSendingFacade.sendErrorReport(stateData, ErrorCode.APP_RPC_FAILEDTIMEOUT);
        }

        // Removal runs after every branch, including initialization, so a timeout always ends the
        // current job.
        stateData.removeCurrentJob(this.getClass());
    }

    private void handleInServiceInitializationContext(ClimatizationStateData stateData) {
        LOG.info("Processing RpcServiceInitializationJob.");
        // The current job is assumed present and of type RpcInitializationJob in this context; its
        // flags say which reports were already sent.
        RpcInitializationJob job = (RpcInitializationJob) stateData.currentJob().get();

        if (!job.isClimaStateReportSent()) {
            LOG.info("Clima state report has not been sent, sending now.");
            // Missing remaining time or mode marks the clima state with the timeout error, and the
            // state report is sent either way.
            if (!allDataForStateReportReady(stateData)) {
                stateData.setClimaStateError(ErrorCode.APP_RPC_FAILEDTIMEOUT);
            }
            mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
        }

        if (!job.isSettingsReportSent()) {
            LOG.info("Settings report has not been sent, sending now.");
            mReportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
        }

        if (!job.isWindowHeatingStateReportSent()) {
            LOG.info("Window heating state report has not been sent, sending now.");
            // Without a current window heating state, the window heating error is set to timeout
            // before the report is sent.
            if (!allDataForInitializationWindowHeatingReportReady(stateData)) {
                stateData.setWindowHeatingErrorCode(ErrorCode.APP_RPC_FAILEDTIMEOUT);
            }
            mReportsSendingFacade.sendWindowHeatingReport(stateData, SendMode.SEND_IF_NOT_DUPLICATED);
        }

    }

    private boolean allDataForStateReportReady(ClimatizationStateData stateData) {
        // Both remaining time and mode must be non-null; either one missing counts as not ready.
        return (stateData.getRemainingTimeInMinutes() != null) &&
            (stateData.getMode() != null);
    }

    private boolean allDataForInitializationWindowHeatingReportReady(ClimatizationStateData stateData) {
        return (stateData.getAdditionalWindowHeatingCurrentState() != null);
    }
}
