/*
 * Holds the string keys under which DefaultPersistenceMapping writes each state value. Changing a
 * constant's value changes the key that is stored, while renaming the constant alone does not.
 */
package onlineservices.rpc.reports;

/**
 * Keys under which the state values are persisted in the shared preferences. Each key is the name
 * of its constant.
 */
public final class SharedPreferencesFieldNames {
    public static final String Clamp15 = "Clamp15";
    public static final String ParkHeaterClimaMode = "ParkHeaterClimaMode";
    public static final String ParkHeaterRemainingTime = "ParkHeaterRemainingTime";
    public static final String ExtendedConditioningSetup = "ExtendedConditioningSetup";
    public static final String TargetTemperature = "TargetTemperature";
    public static final String ClimaWithoutExtSupplyStatus = "ClimaWithoutExtSupplyStatus";
    public static final String UnlockClimatingSetup = "UnlockClimatingSetup";
    public static final String OutdoorTemperature = "OutdoorTemperature";
    public static final String StartStopWindowHeating = "StartStopWindowHeating";
    public static final String AdditionalWindowHeatingCurrentState = "AdditionalWindowHeatingCurrentState";
    public static final String ClimaSetup = "ClimaSetup";

    /**
     * Private constructor; only the constants are used.
     */
    private SharedPreferencesFieldNames() {
    }
}
