package onlineservices.rpc.event;

/**
 * Indicates that an ongoing RPC job should be checked for an exceeded monitoring timeout.
 */
public class MonitorEvent {

}
