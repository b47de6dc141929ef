package onlineservices.rpc.event;

import onlineservices.rpc.data.ClimaVariant;
import onlineservices.rpc.data.ClimatizationStateData;

/**
 * Event for holding information which reports were already sent for an RPC initialization job
 */
public class RpcInitializationJob {

    /**
     * Each flag means the report was sent or is queued for sending; the getters named "Sent"
     * return these same flags.
     */
    private boolean mClimaStateReportSentOrWaitingForBeingSent;
    private boolean mSettingsReportSentOrWaitingForBeingSent;
    private boolean mWindowHeatingStateReportSentOrWaitingForBeingSent;

    private ClimaVariant mClimaVariant;

    public boolean isClimaStateReportSent() {
        return mClimaStateReportSentOrWaitingForBeingSent;
    }

    public void setClimaStateReportSent(boolean climaStateReportSent) {
        this.mClimaStateReportSentOrWaitingForBeingSent = climaStateReportSent;
    }

    public boolean isSettingsReportSent() {
        return mSettingsReportSentOrWaitingForBeingSent;
    }

    public void setSettingsReportSent(boolean settingsReportSent) {
        this.mSettingsReportSentOrWaitingForBeingSent = settingsReportSent;
    }

    public boolean isWindowHeatingStateReportSent() {
        return mWindowHeatingStateReportSentOrWaitingForBeingSent;
    }

    public void setWindowHeatingStateReportSent(boolean windowHeatingStateReportSent) {
        this.mWindowHeatingStateReportSentOrWaitingForBeingSent = windowHeatingStateReportSent;
    }

    public void tryFinishInitialization(ClimatizationStateData stateData) {
        // The variant must be read before the check, because isJobCompleted depends on it.
        mClimaVariant = stateData.getCurrentClimaVariant();
        if (isJobCompleted()) {
            // The job is removed by its class, so this ends whichever current job of that class
            // the state data holds.
            stateData.removeCurrentJob(this.getClass());
        }
    }

    /**
     * Verification if all data for reports were sent or waiting for being sent
     *
     * @return true in case data for all reports were sent or waiting for being sent
     */
    public boolean isJobCompleted() {
        // DEFAULT needs no window heating report. Any other variant, including a null variant,
        // also requires the window heating flag.
        if (mClimaVariant == ClimaVariant.DEFAULT) {
            return mClimaStateReportSentOrWaitingForBeingSent && mSettingsReportSentOrWaitingForBeingSent;
        } else {
            return mClimaStateReportSentOrWaitingForBeingSent && mSettingsReportSentOrWaitingForBeingSent && mWindowHeatingStateReportSentOrWaitingForBeingSent;
        }

    }
}
