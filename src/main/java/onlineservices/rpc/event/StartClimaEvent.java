package onlineservices.rpc.event;

/**
 * Indicates that RPC Start Clima job should be started.
 */
public class StartClimaEvent {

}
