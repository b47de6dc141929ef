package onlineservices.rpc.event;

/**
 * Indicates that RPC Stop Clima job should be started.
 */
public class StopClimaEvent {

}
