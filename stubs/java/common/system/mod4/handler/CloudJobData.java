// Stand-in for the unit's shared service framework (common.system.mod4): the base of a
// dispatcher's state data, holding clamp 15 and the job being processed.
package common.system.mod4.handler;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.StatefulBool;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State data of a dispatcher that processes one job at a time. Assigning a job gives it a new
 * TimeoutId; a Timeout carrying an older id is stale.
 */
public class CloudJobData {

    private static final Logger LOG = Logger.getLogger(CloudJobData.class, "MOD4");

    private StatefulBool mClamp15;
    private Object mCurrentJob;
    private TimeoutId mCurrentTimeoutId;

    public CloudJobData() {
        this(null);
    }

    public CloudJobData(StatefulBool clamp15) {
        mClamp15 = clamp15;
    }

    public StatefulBool getClamp15() {
        return mClamp15;
    }

    public void setClamp15(StatefulBool clamp15) {
        mClamp15 = clamp15;
    }

    /**
     * Makes the job the current one, replacing any other.
     *
     * @return a new id, for the timeouts that belong to this job
     */
    public TimeoutId assignCurrentJob(Object job) {
        mCurrentJob = job;
        mCurrentTimeoutId = new TimeoutId();
        LOG.debug("Current job is now " + nameOf(job) + " with " + mCurrentTimeoutId);
        return mCurrentTimeoutId;
    }

    public Optional<Object> currentJob() {
        return Optional.ofNullable(mCurrentJob);
    }

    /**
     * True when a job is current and the id is the one its assignCurrentJob returned.
     */
    public boolean isCurrentTimeout(TimeoutId timeoutId) {
        return mCurrentJob != null && timeoutId != null && timeoutId.equals(mCurrentTimeoutId);
    }

    /**
     * Ends the current job, if any.
     *
     * @param caller the class that ends it, for the log
     */
    public void removeCurrentJob(Class<?> caller) {
        LOG.debug("Current job (" + nameOf(mCurrentJob) + ") removed by " + caller.getSimpleName());
        mCurrentJob = null;
        mCurrentTimeoutId = null;
    }

    private static String nameOf(Object job) {
        return job == null ? "none" : job.getClass().getSimpleName();
    }

    /**
     * Identifies one assignment of a current job. Ids are compared by identity.
     */
    public static final class TimeoutId {

        private static final AtomicLong NEXT_ID = new AtomicLong(1);

        private final long mId = NEXT_ID.getAndIncrement();

        @Override
        public String toString() {
            return "TimeoutId{" + mId + "}";
        }
    }
}
