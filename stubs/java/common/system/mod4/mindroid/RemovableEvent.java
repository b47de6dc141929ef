// Stand-in for the unit's shared service framework (common.system.mod4): an event that can be
// taken back while it is still pending.
package common.system.mod4.mindroid;

/**
 * Pending events with the same id are removed together (SelfSender.removeEvent).
 */
public interface RemovableEvent {

    RemovableEventsUniqueId getId();
}
