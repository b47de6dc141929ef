// Stand-in for the unit's shared service framework (common.system.mod4): takes an acknowledged
// report out of the unacknowledged-report cache.
package common.system.mod4.acknowledgement;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

/**
 * The event is an ACK topic's payload: the message id of the acknowledged report.
 *
 * @param <T> the dispatcher's state data
 */
public class AcknowledgedReportHandler<T> implements EventHandler<T> {

    private static final Logger LOG = Logger.getLogger(AcknowledgedReportHandler.class, "MOD4");

    private final UnacknowledgedReportCache mCache;

    /**
     * The self sender is not needed: the pending check of a removed report finds nothing and
     * ends there.
     */
    public AcknowledgedReportHandler(UnacknowledgedReportCache cache, SelfSender selfSender) {
        mCache = cache;
    }

    @Override
    public void handle(Object event, Bundle extras, T stateData) {
        if (!(event instanceof String)) {
            LOG.warn("Expected a message id, got " + event);
            return;
        }
        UnacknowledgedReport report = mCache.remove((String) event);
        if (report == null) {
            LOG.info("Acknowledgement for unknown or already acknowledged report " + event);
        } else {
            LOG.info("Report acknowledged: " + report);
        }
    }
}
