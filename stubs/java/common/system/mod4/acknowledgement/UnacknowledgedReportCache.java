// Stand-in for the unit's shared service framework (common.system.mod4): the reports that are
// not acknowledged yet, by message id.
package common.system.mod4.acknowledgement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adding a report tells the observer, which then watches for its acknowledgement.
 */
public class UnacknowledgedReportCache {

    /**
     * Told about every report added to the cache.
     */
    public interface NewReportObserver {
        void onNewReport(UnacknowledgedReport report);
    }

    private final Map<String, UnacknowledgedReport> mReports = new LinkedHashMap<>();
    private NewReportObserver mNewReportObserver;

    public void setNewReportObserver(NewReportObserver newReportObserver) {
        mNewReportObserver = newReportObserver;
    }

    public void add(UnacknowledgedReport report) {
        mReports.put(report.getMessageId(), report);
        if (mNewReportObserver != null) {
            mNewReportObserver.onNewReport(report);
        }
    }

    /** The waiting report with this message id, or null. */
    public UnacknowledgedReport get(String messageId) {
        return mReports.get(messageId);
    }

    /** Removes and returns the waiting report with this message id, or null. */
    public UnacknowledgedReport remove(String messageId) {
        return mReports.remove(messageId);
    }
}
