// Stand-in for the unit's shared service framework (common.system.mod4): an event that belongs
// to one job through the id that CloudJobData.assignCurrentJob returned.
package common.system.mod4.handler;

/**
 * A timeout is handled only while the job it was created for is still the current job.
 */
public interface Timeout {

    CloudJobData.TimeoutId getTimeoutId();
}
