package onlineservices.rpc.handler.val.common;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.reports.SendMode;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.data.SetSettingsData;
import onlineservices.rpc.event.MonitorInVehicleSettingsEvent;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

/**
 * Common flow of the handlers that answer a set settings job. Each implementing handler records
 * the outcome for its own setting under its class name; the job is answered and ended only once
 * the data for every sent setting are complete.
 */
public interface SetSettingsFlow {

    default void handleWhenVehicleAcceptedRequest(ClimatizationStateData stateData,
                                                  SetSettingsData setSettingsData,
                                                  ReportsSendingFacade reportsSendingFacade) {
        setSettingsData.updateErrorState(false, getClass().getSimpleName());
        finishSetSettingsJobIfComplete(stateData, setSettingsData, reportsSendingFacade);
    }

    default void handleWhenVehicleRejectedRequest(ClimatizationStateData stateData,
                                                  SetSettingsData setSettingsData,
                                                  ReportsSendingFacade reportsSendingFacade) {
        setSettingsData.updateErrorState(true, getClass().getSimpleName());
        finishSetSettingsJobIfComplete(stateData, setSettingsData, reportsSendingFacade);
    }

    /**
     * Outside a set settings job a changed setting is only monitored.
     */
    default void handleInMonitoringContext(SelfSender selfSender) {
        selfSender.send(new MonitorInVehicleSettingsEvent());
    }

    /**
     * When the data are complete, the vehicle's values are taken over and the settings report is
     * sent, preceded by an error report if any setting was rejected. Then the job ends.
     */
    private void finishSetSettingsJobIfComplete(ClimatizationStateData stateData,
                                                SetSettingsData setSettingsData,
                                                ReportsSendingFacade reportsSendingFacade) {
        if (setSettingsData.areDataForSetSettingsJobComplete()) {
            setSettingsData.setDataFromVehicle(stateData);
            if (setSettingsData.isErrorCodeSet()) {
                reportsSendingFacade.sendErrorAndSettingReports(stateData, ErrorCode.APP_RPC_FAILEDREJECTED);
            } else {
                reportsSendingFacade.sendSettingsReports(stateData, SendMode.SEND_ALWAYS);
            }
            stateData.removeCurrentJob(getClass());
        }
    }
}
