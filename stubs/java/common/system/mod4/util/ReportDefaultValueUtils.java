// Stand-in for the unit's shared service framework (common.system.mod4): default values of
// report fields.
package common.system.mod4.util;

import com.google.protobuf.Timestamp;

import java.time.Instant;

public final class ReportDefaultValueUtils {

    private ReportDefaultValueUtils() {
    }

    /** The current UTC time as a protobuf Timestamp. */
    public static Timestamp createUtcTimestamp() {
        Instant now = Instant.now();
        return Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano()).build();
    }
}
