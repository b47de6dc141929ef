/*
 * Checks a backend start-climatization request against vehicle state and, when every check passes,
 * asks the vehicle to start climatization. handle stores the transaction id and assigns the
 * current job before any check, so each abort branch can send reports for that transaction and
 * then remove the job. Checks run in a fixed order: Clamp 15, current climatization status, then
 * the external-supply and plug A rules. The first failure sends its reports and stops. Vehicle
 * state is read from the message broker, and the success path publishes a start request and
 * schedules two delayed events through the self sender.
 */
package onlineservices.rpc.handler.cloud;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.backend.proto.TTRPCCTStartClimaV2;
import domain.vehicle.v1.models.Bool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import java.time.Duration;
import java.util.EnumSet;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.StartClimaWaitEvent;
import onlineservices.rpc.event.VehicleTimeout;
import onlineservices.rpc.reports.ErrorCode;
import onlineservices.rpc.reports.ReportsSendingFacade;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Handler for RPC Start Climatization event received from the backend.
 * If Clamp 15 is on (or absent) the job is aborted and an error is sent. In case the climatization was
 * already started, a state report is sent and the job is aborted. If climatization without external supply
 * is not allowed and the charging plug A is not connected, locked and active/ready, an error is sent and the
 * job is aborted. Otherwise climatization start is requested, and the vehicle timeout and the stabilization
 * wait event are scheduled.
 */
public class StartClimaJobHandler implements EventHandler<ClimatizationStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartClimaJobHandler.class);

    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;
    /**
     * Delay for the VehicleTimeout scheduled on success; that event carries the timeout id
     * returned by assignCurrentJob, which ties the guard to this job.
     */
    private final Duration mVehicleTimeout;
    private final ReportsSendingFacade mReportsSendingFacade;


    /**
     * @param messageBroker broker to publish requests to and read vehicle states from.
     * @param selfSender includes publisher of events to the handler itself.
     * @param reportSendingFacade to be used to send report to the DIRA.
     * @param vehicleTimeout guard timeout to wait for vehicle feedback.
     */
    public StartClimaJobHandler(final MessageBroker messageBroker, final SelfSender selfSender,
            final ReportsSendingFacade reportSendingFacade, final Duration vehicleTimeout) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
        mVehicleTimeout = vehicleTimeout;
        mReportsSendingFacade = reportSendingFacade;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {

        LOG.info("Processing the event in StartClimaJobHandler.");
        if (event instanceof TTRPCCTStartClimaV2) {
            // Both steps run before any precondition, so reports on an abort branch carry this
            // request's transaction id and removeCurrentJob has an assigned job to drop.
            climatizationStateData.setTransactionId(retrieveTransactionId(event));
            final CloudJobData.TimeoutId timeoutId = climatizationStateData.assignCurrentJob(event);
            // The nesting makes the checks short-circuit: the broker is read for climatization
            // status only after Clamp 15 passes, and plug A only after that.
            if (isClamp15PreconditionMet(climatizationStateData)) {
                if (isClimaStartedPreconditionMet()) {
                    if (areClimaWithoutExtSupplyPreconditionsMet(climatizationStateData)) {
                        requestClimaToStart(timeoutId);
                    } else {
                        climaWithoutExtSupplyPreconditionsNotMet(climatizationStateData);
                    }
                } else {
                    climaStartedPreconditionNotMet(climatizationStateData);
                }
            } else {
                clamp15PreconditionNotMet(climatizationStateData);
            }
        } else {
            // An unexpected event type is only logged; no transaction id is set and no job is
            // assigned.
            LOG.warn("Event of a type " + event.getClass().getSimpleName()
                + "has been received when expected instance of " + TTRPCCTStartClimaV2.class.getSimpleName() + ".");
        }

    }

    private void requestClimaToStart(CloudJobData.TimeoutId timeoutId) {
        LOG.info("Preconditions are met, proceeding.");
        // The start request is published first, then two delayed self-events: the guard timeout
        // with the configured duration and the stabilization wait with a fixed constant.
        mMessageBroker.publish(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_REQ, new Bool(true));
        mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mVehicleTimeout);
        mSelfSender.sendDelayed(new StartClimaWaitEvent(), RpcConstants.START_CLIMA_STABILIZATION_WAITING_TIME);
    }

    private void climaWithoutExtSupplyPreconditionsNotMet(ClimatizationStateData climatizationStateData) {
        // The plug failure is reported with its own error code alongside the state report, and the
        // job is removed so nothing else is scheduled for it.
        mReportsSendingFacade.sendErrorAndStateReports(climatizationStateData, ErrorCode.APP_RPC_FAILEDCHARGEPLUG);
        climatizationStateData.removeCurrentJob(getClass());
    }

    private void climaStartedPreconditionNotMet(ClimatizationStateData climatizationStateData) {
        LOG.debug("Preconditions not met. Climatization already started.");
        // No error code is sent on this branch, only a state report with SEND_IF_NOT_DUPLICATED,
        // because the vehicle is already in the requested state.
        mReportsSendingFacade.sendStateReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
        climatizationStateData.removeCurrentJob(getClass());
    }

    private boolean isClamp15PreconditionMet(ClimatizationStateData climatizationStateData) {
        LOG.info("Processing isClamp15PreconditionMet.");
        // Inverted, so true means Clamp 15 is neither on nor absent; a missing Clamp 15 value
        // blocks the start.
        return !climatizationStateData.isClamp15OnOrAbsent();
    }

    private void clamp15PreconditionNotMet(ClimatizationStateData climatizationStateData) {
        LOG.debug("Clamp15 is on. Aborting job.");
        mReportsSendingFacade.sendErrorAndStateReports(climatizationStateData, ErrorCode.APP_RPC_FAILEDCLAMP15);
        climatizationStateData.removeCurrentJob(getClass());
    }

    private String retrieveTransactionId(Object event) {
        // The cast holds because handle calls this only inside its instanceof branch.
        return ((TTRPCCTStartClimaV2) event).getTransactionId();
    }

    private boolean isClimaStartedPreconditionMet() {
        LOG.info("isClimaStartedPreconditionMet");
        Bool isClimatizationStarted = mMessageBroker.get(PubSubTopic.RemotePreTripClimatisation.Vehicle.START_STOP_CLIMA_STATUS);
        // A missing status counts as not started, so the start goes ahead: null returns true,
        // Bool(true) returns false and leads to the state report.
        if (isClimatizationStarted == null) {
            LOG.warn("No information about climatization status available.");
            return true;
        } else {
            return !isClimatizationStarted.getValue();
        }
    }

    private boolean areClimaWithoutExtSupplyPreconditionsMet(ClimatizationStateData climatizationStateData) {

        // The plug check is skipped when the state is unknown, when climatization without external
        // supply is allowed, or when the clima setup is the extended variant. Only a present,
        // false state on a non-extended setup reaches plug A.
        if ((climatizationStateData.getClimaWithoutExtSupplyState() == null)
            || climatizationStateData.getClimaWithoutExtSupplyState().getValue()
            || RpcUtils.isExtendedClimaVariant(climatizationStateData.getClimaSetup())) {
            return true;
        } else {
            return isPlugAPreconditionMet();
        }
    }

    private boolean isPlugAPreconditionMet() {
        // A null plug is passed on; each of the three checks below treats it as passing.
        ChargingPlug chargingPlug = mMessageBroker.get(PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PLUG_A);
        LOG.debug("GET CHARGING_PLUG_A on messageBroker has returned ChargingPlug: " + chargingPlug);
        // All three must hold, and each accepts a missing plug or missing field. Example:
        // CONNECTED, LOCKED and a null infrastructure state give true; a lock state other than
        // LOCKED gives false and the job aborts.
        return (isPlugConnectionStateConnectedOrNotAvailable(chargingPlug)
                && isPlugLockStateLockedOrNotAvailable(chargingPlug)
                && isInfrastructureStateActiveOrReadyOrNotAvailable(chargingPlug));
    }

    private boolean isPlugConnectionStateConnectedOrNotAvailable(ChargingPlug chargingPlug) {
        final boolean result = chargingPlug == null || chargingPlug.getPlugConnectionState() == null
                || chargingPlug.getPlugConnectionState().equals(ChargingPlug.ConnectionState.CONNECTED);

        LOG.info("isPlugConnectionStateConnected: " + result);
        return result;
    }

    private boolean isPlugLockStateLockedOrNotAvailable(ChargingPlug chargingPlug) {
        final boolean result = chargingPlug == null || chargingPlug.getPlugLockState() == null
                || chargingPlug.getPlugLockState().equals(ChargingPlug.LockState.LOCKED);

        LOG.info("isPlugLockStateLocked: " + result);
        return result;
    }

    private boolean isInfrastructureStateActiveOrReadyOrNotAvailable(ChargingPlug chargingPlug) {
        // Only ACTIVE and READY count as allowed; every other infrastructure state fails the check
        // unless the plug or its state is null.
        EnumSet<ChargingPlug.InfrastructureState> allowedStates = EnumSet.of(ChargingPlug.InfrastructureState.ACTIVE,
                ChargingPlug.InfrastructureState.READY);

        final boolean result = chargingPlug == null || chargingPlug.getInfrastructureState() == null
                || allowedStates.contains(chargingPlug.getInfrastructureState());

        LOG.info("isInfrastructureStateActiveOrReady: " + result);
        return result;
    }
}
