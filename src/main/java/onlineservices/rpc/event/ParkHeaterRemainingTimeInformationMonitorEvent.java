package onlineservices.rpc.event;

/**
 * Indicates that park heater remaining time information should be checked.
 */
public class ParkHeaterRemainingTimeInformationMonitorEvent {
}
