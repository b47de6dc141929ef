package onlineservices.rpc.event;

/**
 * Indicates that a period for verifying RPC in-vehicle Settings job has elapsed and the state should be evaluated.
 */
public class MonitorInVehicleSettingsEvent {

}
