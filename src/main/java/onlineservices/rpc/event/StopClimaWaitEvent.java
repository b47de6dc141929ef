package onlineservices.rpc.event;

/**
 * Indicates that the state of an ongoing RPC Stop Clima job should be checked.
 */
public class StopClimaWaitEvent {

}
