/*
 * Connects the climatization state to the shared Clamp15Helper, which debounces clamp 15 events.
 * handle passes each event to the helper together with this object. The helper calls back through
 * the Clamp15Generalizer methods for the two timeout events, the two durations from RpcConstants,
 * the SelfSender and sendReport. The helper's return value is kept so that callers can ask whether
 * debouncing is still running.
 */
package onlineservices.rpc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.handler.helpers.Clamp15Generalizer;
import common.system.mod4.handler.helpers.Clamp15Helper;
import common.system.mod4.logger.Logger;
import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.reports.SendMode;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rpc.LoggerUtil;
import onlineservices.rpc.RpcConstants;
import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.event.debouncing.Clamp15DebouncingTimeoutEvent;
import onlineservices.rpc.event.debouncing.Clamp15LastReportSentEvent;
import onlineservices.rpc.reports.ReportsSendingFacade;

public class Clamp15Handler implements Clamp15Generalizer<ClimatizationStateData>, EventHandler<ClimatizationStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(Clamp15Handler.class);

    private final ReportsSendingFacade mReportsSendingFacade;
    private final SelfSender mSelfSender;

    /**
     * Holds the result of the most recent handleDebouncing call and stays false until the first
     * event arrives.
     */
    private boolean mDebouncingOngoing = false;

    private Clamp15Helper<ClimatizationStateData> clamp15Helper;

    public Clamp15Handler(ReportsSendingFacade reportsSendingFacade, SelfSender selfSender) {
        this.clamp15Helper = new Clamp15Helper<>();
        mReportsSendingFacade = reportsSendingFacade;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle options, ClimatizationStateData stateData) {
        // The helper's return value replaces the previous flag on every event, whatever type the
        // event has.
        mDebouncingOngoing = clamp15Helper.handleDebouncing(event, stateData, this);
    }

    public boolean isDebouncingOngoing() {
        return mDebouncingOngoing;
    }

    public RemovableEvent getDebouncingTimeoutEvent() {
        return Clamp15DebouncingTimeoutEvent.INSTANCE;
    }

    public RemovableEvent getLastReportSentEvent() {
        return Clamp15LastReportSentEvent.INSTANCE;
    }

    public Duration getDebouncingTimeout() {
        return RpcConstants.CLAMP15_DEBOUNCING_TIMEOUT;
    }

    public Duration getLastReportSentTimeout() {
        return RpcConstants.CLAMP15_LAST_REPORT_SENT_TIMEOUT;
    }

    /**
     * The checks and sends use the object returned by copyForMonitoringReports, not the passed-in
     * state. A switch to off forces every available report and skips deduplication. A switch to on
     * forces only the state report with SEND_ALWAYS. If the helper detects neither transition,
     * nothing is sent.
     */
    @Override
    public void sendReport(ClimatizationStateData stateData) {
        stateData = stateData.copyForMonitoringReports();

        if (clamp15Helper.isClamp15SetToOff(stateData)) {
            LOG.debug("Clamp15 has been switched from on to off, forced send of all available reports.");
            mReportsSendingFacade.sendAllAvailableReportsSkippingDeduplication(stateData);
        } else if (clamp15Helper.isClamp15SetToOn(stateData)) {
            LOG.debug("Clamp15 has been switched from off to on, forced send of state report.");
            mReportsSendingFacade.sendStateReport(stateData, SendMode.SEND_ALWAYS);
        }
    }

    public SelfSender getSelfSender() {
        return mSelfSender;
    }
}
