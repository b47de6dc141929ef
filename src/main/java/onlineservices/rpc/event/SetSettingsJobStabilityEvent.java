package onlineservices.rpc.event;

/**
 * Indicates that Stability Period of RPC Set Settings Job should be verified
 */
public class SetSettingsJobStabilityEvent {

}
