package onlineservices.rpc.event;

/**
 * Indicates that the state of ongoing RPC Start WindowHeating job should be checked.
 */
public class EvaluateStartWindowHeatingJob {

}
