package onlineservices.rpc.event;

/**
 * Indicates monitoring ParkHeaterErrorReason for earlier defined period of time
 */
public class MonitoringParkHeaterErrorReason {

}
