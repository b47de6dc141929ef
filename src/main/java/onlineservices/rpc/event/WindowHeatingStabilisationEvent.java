package onlineservices.rpc.event;

/**
 * An event that indicates that window heating buffer time has expired.
 */
public class WindowHeatingStabilisationEvent {

}
