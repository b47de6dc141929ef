package onlineservices.rpc.event;

/**
 * Indicates that the state of an ongoing RPC Stop WindowHeating job should be checked.
 */
public class EvaluateStopWindowHeatingJob {

}
