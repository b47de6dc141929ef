package onlineservices.rpc.event;

/**
 * Indicates that an ongoing RPC start Clima job should be checked.
 */
public class StartClimaWaitEvent {

}
