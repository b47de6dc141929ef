// Stand-in for the unit's shared service framework (common.system.mod4): whether a report that
// repeats the last one sent is sent again.
package common.system.mod4.reports;

public enum SendMode {
    /** Sent even when its input equals the last one sent on the topic. */
    SEND_ALWAYS,
    /** Not sent when its input equals the last one sent on the topic. */
    SEND_IF_NOT_DUPLICATED
}
