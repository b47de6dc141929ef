/*
 * Wraps a CloudJobData.TimeoutId as a Timeout, so the id names which timeout fired; it is set once
 * in the constructor and never changes.
 */
package onlineservices.rpc.event;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.Timeout;

public class VehicleTimeout implements Timeout {

    private final CloudJobData.TimeoutId mTimeoutId;

    public VehicleTimeout(CloudJobData.TimeoutId timeoutId) {
        this.mTimeoutId = timeoutId;
    }

    public CloudJobData.TimeoutId getTimeoutId() {
        return mTimeoutId;
    }

    @Override
    public String toString() {
        // Concatenation uses the id's own toString, and a null id prints as "null" instead of
        // throwing.
        return "VehicleTimeout{" +
                "timeoutId=" + mTimeoutId +
                '}';
    }

}
