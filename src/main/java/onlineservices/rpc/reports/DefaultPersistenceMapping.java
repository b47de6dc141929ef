/*
 * Turns the climatization state data into a key-to-string map for persistence. apply reads eleven
 * getters and passes each result to putIfNotNull, which serializes it with the injected serializer
 * under its key from SharedPreferencesFieldNames. A fresh map is built on every call, so the
 * result holds at most eleven entries.
 */
package onlineservices.rpc.reports;

import common.system.mod4.serialization.ISerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import onlineservices.rpc.data.ClimatizationStateData;

/**
 * Maps the state data to the values persisted in the shared preferences. Keys are those that
 * RpcInitializationHandler reads back at startup; null values are left out.
 */
public class DefaultPersistenceMapping implements Function<ClimatizationStateData, Map<String, String>> {

    private final ISerializer mSerializer;

    public DefaultPersistenceMapping(ISerializer serializer) {
        mSerializer = serializer;
    }

    @Override
    public Map<String, String> apply(ClimatizationStateData stateData) {
        // A new map is created per call. When every getter returns null, the result is an empty
        // map, not null.
        final Map<String, String> values = new HashMap<>();
        putIfNotNull(values, SharedPreferencesFieldNames.Clamp15, stateData.getClamp15());
        // Key names do not always match the getter names, for example getMode under
        // ParkHeaterClimaMode and getTemperature under OutdoorTemperature, so match them here when
        // changing either side.
        putIfNotNull(values, SharedPreferencesFieldNames.ParkHeaterClimaMode, stateData.getMode());
        putIfNotNull(values, SharedPreferencesFieldNames.ParkHeaterRemainingTime, stateData.getRemainingTimeInMinutes());
        putIfNotNull(values, SharedPreferencesFieldNames.ExtendedConditioningSetup, stateData.getExtendedConditioningSetup());
        putIfNotNull(values, SharedPreferencesFieldNames.TargetTemperature, stateData.getTargetTemperature());
        putIfNotNull(values, SharedPreferencesFieldNames.ClimaWithoutExtSupplyStatus, stateData.getClimaWithoutExtSupplyState());
        putIfNotNull(values, SharedPreferencesFieldNames.UnlockClimatingSetup, stateData.getClimatisationAtUnlock());
        putIfNotNull(values, SharedPreferencesFieldNames.OutdoorTemperature, stateData.getTemperature());
        putIfNotNull(values, SharedPreferencesFieldNames.StartStopWindowHeating, stateData.getWindowHeatingStatus());
        putIfNotNull(values, SharedPreferencesFieldNames.AdditionalWindowHeatingCurrentState,
                stateData.getAdditionalWindowHeatingCurrentState());
        putIfNotNull(values, SharedPreferencesFieldNames.ClimaSetup, stateData.getClimaSetup());
        return values;
    }

    /**
     * Null values are skipped before serializing, so the serializer is only called for present
     * values and no serialized null ever lands in the map.
     */
    private void putIfNotNull(Map<String, String> values, String key, Object value) {
        if (value != null) {
            values.put(key, mSerializer.serialize(value));
        }
    }
}
