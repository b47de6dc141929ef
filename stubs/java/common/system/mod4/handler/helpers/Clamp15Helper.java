// Stand-in for the unit's shared service framework (common.system.mod4): debounces clamp 15
// changes and tells whether clamp 15 was switched off or on since the last report.
package common.system.mod4.handler.helpers;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.StatefulBool;

/**
 * Each clamp 15 value is stored at once and (re)starts the debouncing timeout; when the timeout
 * arrives, the report is sent. While the value keeps changing, the last-report-sent event sends
 * a report every getLastReportSentTimeout(). The helper remembers the clamp 15 value at the last
 * report, which isClamp15SetToOff and isClamp15SetToOn compare with.
 *
 * @param <T> the dispatcher's state data
 */
public class Clamp15Helper<T extends CloudJobData> {

    private static final Logger LOG = Logger.getLogger(Clamp15Helper.class, "MOD4");

    /** Clamp 15 at the last report; null when it was unknown then. */
    private StatefulBool mClamp15AtLastReport;
    private boolean mLastReportRemembered;

    /**
     * @return whether debouncing goes on after this event
     */
    public boolean handleDebouncing(Object event, T stateData, Clamp15Generalizer<T> generalizer) {
        if (event instanceof StatefulBool) {
            if (!generalizer.isDebouncingOngoing()) {
                LOG.debug("Clamp 15 debouncing starts.");
                if (!mLastReportRemembered) {
                    rememberLastReport(stateData.getClamp15());
                }
                generalizer.getSelfSender().sendRemovableEvent(generalizer.getLastReportSentEvent(),
                        generalizer.getLastReportSentTimeout());
            }
            stateData.setClamp15((StatefulBool) event);
            generalizer.getSelfSender().sendDebounced(generalizer.getDebouncingTimeoutEvent(),
                    generalizer.getDebouncingTimeout());
            return true;
        }
        if (generalizer.getDebouncingTimeoutEvent().equals(event)) {
            LOG.debug("Clamp 15 debouncing ends.");
            generalizer.sendReport(stateData);
            generalizer.getSelfSender().removeEvent(generalizer.getLastReportSentEvent());
            rememberLastReport(stateData.getClamp15());
            return false;
        }
        if (generalizer.getLastReportSentEvent().equals(event)) {
            if (!generalizer.isDebouncingOngoing()) {
                LOG.debug("Clamp 15 last report event ignored, debouncing is over.");
                return false;
            }
            generalizer.sendReport(stateData);
            rememberLastReport(stateData.getClamp15());
            generalizer.getSelfSender().sendRemovableEvent(generalizer.getLastReportSentEvent(),
                    generalizer.getLastReportSentTimeout());
            return true;
        }
        LOG.warn("Unexpected event " + event + " for clamp 15 debouncing, ignored.");
        return generalizer.isDebouncingOngoing();
    }

    /**
     * Clamp 15 is known off now and was on, or unknown, at the last report.
     */
    public boolean isClamp15SetToOff(T stateData) {
        StatefulBool now = stateData.getClamp15();
        boolean onAtLastReport = mClamp15AtLastReport == null || mClamp15AtLastReport.getValue();
        return now != null && !now.getValue() && onAtLastReport;
    }

    /**
     * Clamp 15 is known on now and was known off at the last report.
     */
    public boolean isClamp15SetToOn(T stateData) {
        StatefulBool now = stateData.getClamp15();
        boolean offAtLastReport = mClamp15AtLastReport != null && !mClamp15AtLastReport.getValue();
        return now != null && now.getValue() && offAtLastReport;
    }

    private void rememberLastReport(StatefulBool clamp15) {
        mClamp15AtLastReport = clamp15;
        mLastReportRemembered = true;
    }
}
