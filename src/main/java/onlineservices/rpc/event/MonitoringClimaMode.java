package onlineservices.rpc.event;

/**
 * Indicates clima mode has to be monitored for earlier defined period of time
 */
public class MonitoringClimaMode {

}
