package onlineservices.rpc.event;

/**
 * Indicates that new window heating values should be evaluated.
 * It does not carry the received values.
 */
public class WindowHeatingMonitorNewValuesReceived {

}
