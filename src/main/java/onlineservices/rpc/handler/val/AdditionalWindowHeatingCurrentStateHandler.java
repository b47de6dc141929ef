/*
 * Keeps the additional window heating current state in the shared ClimatizationStateData up to
 * date and decides what each update triggers. handle stores every StatefulBool event and then
 * checks the job flags in a fixed order: a start window heating job, then a stop job, then RPC
 * service initialization, and otherwise monitoring. The job cases post an evaluation event through
 * the SelfSender. The initialization case sends a window heating report directly through
 * ReportsSendingFacade. Monitoring posts a new-values event only when the state differs from the
 * one held before. Only one branch runs for each event.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import domain.vehicle.v1.models.StatefulBool;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.EvaluateStartWindowHeatingJob;
import onlineservices.rpc.event.EvaluateStopWindowHeatingJob;
import onlineservices.rpc.event.WindowHeatingMonitorNewValuesReceived;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class AdditionalWindowHeatingCurrentStateHandler implements EventHandler<ClimatizationStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(AdditionalWindowHeatingCurrentStateHandler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    public AdditionalWindowHeatingCurrentStateHandler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, ClimatizationStateData climatizationStateData) {
        LOG.info("Processing the event in AdditionalWindowHeatingCurrentStateHandler.");
        if (event instanceof StatefulBool) {
            LOG.info("Event is instance of " + StatefulBool.class.getSimpleName() + ", proceeding.");
            // Read the old value before it is overwritten below, because the monitoring path
            // compares the old value with the new one.
            StatefulBool previousWindowHeatingCurrentState = climatizationStateData.getAdditionalWindowHeatingCurrentState();
            StatefulBool updatedWindowHeatingCurrentState = (StatefulBool) event;

            climatizationStateData.setAdditionalWindowHeatingCurrentState(updatedWindowHeatingCurrentState);
            // The order of these checks sets precedence: if both the start and the stop flags are
            // set, only the start job is evaluated.
            if (climatizationStateData.isProcessingStartWindowHeatingJob()) {
                LOG.info("Processing StartWindowHeatingJob, sending " + EvaluateStartWindowHeatingJob.class.getSimpleName());
                // The flag is recorded on the shared data before the evaluation event is posted,
                // so it is already set when that event is handled.
                climatizationStateData.setStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived(true);
                mSelfSender.sendFirst(new EvaluateStartWindowHeatingJob());
            } else if (climatizationStateData.isProcessingStopWindowHeatingJob()) {
                LOG.info("Processing StopWindowHeatingJob, sending " + EvaluateStopWindowHeatingJob.class.getSimpleName());
                mSelfSender.sendFirst(new EvaluateStopWindowHeatingJob());
            } else if (climatizationStateData.isProcessingRpcServiceInitialization()) {
                LOG.info("Processing ProcessingRpcServiceInitializationJob.");
                handleInInitializationContext(climatizationStateData, updatedWindowHeatingCurrentState);
            } else {
                // Passes the value read before the overwrite; the monitoring method reads the new
                // value back from the state data.
                handleInMonitoringContext(climatizationStateData, previousWindowHeatingCurrentState);
            }
        } else {
            // Events of any other type leave the state data untouched and only log a warning.
            LOG.warn("Event of a type " + event.getClass().getSimpleName() + "has been received when expected instance of " + StatefulBool.class.getSimpleName() + ".");
        }
    }

    /**
     * A null previous value, as for the first report, always counts as new; otherwise either the
     * value or the state must differ. Example: previous (true, A) and new (true, A) send nothing,
     * while new (false, A) or (true, B) set the flag and post
     * WindowHeatingMonitorNewValuesReceived.
     */
    private void handleInMonitoringContext(ClimatizationStateData climatizationStateData, StatefulBool previousWindowHeatingCurrentState) {
        LOG.info("Received AdditionalWindowHeatingCurrentState - handling in monitoring context");
        StatefulBool updatedWindowHeatingCurrentState = climatizationStateData.getAdditionalWindowHeatingCurrentState();
        // On default-variant vehicles the update is only logged, although handle has already
        // stored the new state.
        if (RpcUtils.isDefaultClimaVariant(climatizationStateData)) {
            LOG.info("Received extended clima variant although vehicle has default variant. Ignored.");
        } else if (previousWindowHeatingCurrentState == null ||
                updatedWindowHeatingCurrentState.getValue() != previousWindowHeatingCurrentState.getValue() ||
                updatedWindowHeatingCurrentState.getState() != previousWindowHeatingCurrentState.getState()) {
            LOG.info("Received new data for WindowHeatingStateReport," +
                    "old data: " + previousWindowHeatingCurrentState +
                    "new data: " + updatedWindowHeatingCurrentState +
                    ". Sending " + WindowHeatingMonitorNewValuesReceived.class.getSimpleName());
            // This handler only ever sets this flag; nothing in this class clears it.
            climatizationStateData.setNewDataForWindowHeatingStateReportReceived(true);
            mSelfSender.sendFirst(new WindowHeatingMonitorNewValuesReceived());
        }
    }

    /**
     * The report goes out with SEND_IF_NOT_DUPLICATED rather than SEND_ALWAYS, and no follow-up
     * event is posted on this path.
     */
    private void handleInInitializationContext(ClimatizationStateData climatizationStateData, StatefulBool windowHeatingCurrentState) {
        LOG.info("Received AdditionalWindowHeatingCurrentState - handling in initialization job context, sending window heating report.");
        climatizationStateData.setAdditionalWindowHeatingCurrentState(windowHeatingCurrentState);
        mReportsSendingFacade.sendWindowHeatingReport(climatizationStateData, SendMode.SEND_IF_NOT_DUPLICATED);
    }
}
