/*
 * Turns an error reason bitmask into ErrorCode values and chooses one of them by a fixed priority.
 * mapErrorReasonToErrorCodes decodes the bits through the ERROR_CODES table, and
 * pickHighestPriorityErrorCode picks from the decoded set. Two wrappers chain these steps, and one
 * of them falls back to APP_RPC_UNKNOWN. isParkHeaterErrorReasonImportant combines the chosen code
 * with the clima variant from RpcUtils and with the state data to decide whether a park heater
 * reason gets processed, logging the reason at debug level either way.
 */
package onlineservices.rpc;

import static java.lang.Math.pow;
import static java.util.Collections.unmodifiableMap;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDBATTCONDPRIO;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDBATTERYLOW;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDCHARGINGPRIO;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDCONTROLDEVICE;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDEXTPOWER;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDMAXOPERATIONS;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_FAILEDNOFUEL;
import static onlineservices.rpc.reports.ErrorCode.APP_RPC_UNKNOWN;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.StatefulUInt8;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import onlineservices.rpc.data.ClimatizationStateData;
import onlineservices.rpc.reports.ErrorCode;

public class RpcErrorUtils {
    private static final Logger LOG = LoggerUtil.getLogger(RpcErrorUtils.class);

    /**
     * Keys are the single-bit values 1 through 64, one per bit 0..6. The map is unmodifiable after
     * the static block runs.
     */
    private static final Map<Short, ErrorCode> ERROR_CODES;

    static {
        Map<Short, ErrorCode> tmp = new LinkedHashMap<>();
        tmp.put((short)1, APP_RPC_FAILEDNOFUEL);
        tmp.put((short)2, APP_RPC_FAILEDBATTERYLOW);
        tmp.put((short)4, APP_RPC_FAILEDCONTROLDEVICE);
        tmp.put((short)8, APP_RPC_FAILEDMAXOPERATIONS);
        tmp.put((short)16, APP_RPC_FAILEDEXTPOWER);
        tmp.put((short)32, APP_RPC_FAILEDBATTCONDPRIO);
        tmp.put((short)64, APP_RPC_FAILEDCHARGINGPRIO);
        ERROR_CODES = unmodifiableMap(tmp);
    }

    /**
     * Walks the binary string from its last character, the lowest bit, upwards. Bit i-1 maps to
     * key 2^(i-1). Example: 10 is "1010", which gives FAILEDBATTERYLOW (2) and FAILEDMAXOPERATIONS
     * (8). Zero gives "0" and an empty set. A negative short is sign-extended into 32 ones-led
     * characters, of which only the low seven are read.
     */
    public static Set<ErrorCode> mapErrorReasonToErrorCodes(short errorReasons) {
        String errorReasonsBinaryString = Integer.toBinaryString(errorReasons);
        char[] errorReasonsArray = errorReasonsBinaryString.toCharArray();
        int errorReasonLength = errorReasonsArray.length;
        Set<ErrorCode> errorCodes = new LinkedHashSet<>();

        // Stops at the shorter of the string length and the 7 table entries, so bits above 64
        // (e.g. 128) are never decoded.
        for (int i = 1; i <= errorReasonLength && i <= ERROR_CODES.keySet().size(); i++) {
            ErrorCode errorCode = ERROR_CODES.get((short) (pow(2, i - 1)));
            if (errorReasonsArray[errorReasonLength - i] == '1') {
                errorCodes.add(errorCode);
            }
        }
        return errorCodes;
    }

    /**
     * Returns APP_RPC_UNKNOWN when no known bit is set. Example: 0 or 128 both decode to an empty
     * set, whose pick is null.
     */
    public static ErrorCode mapErrorReasonToErrorCodeOrDefault(short errorReasons) {
        ErrorCode highestPriorityErrorCode = mapErrorReasonToErrorCode(errorReasons);
        return highestPriorityErrorCode != null ? highestPriorityErrorCode: APP_RPC_UNKNOWN;
    }

    public static ErrorCode mapErrorReasonToErrorCode(short errorReasons) {
        return pickHighestPriorityErrorCode(mapErrorReasonToErrorCodes(errorReasons));
    }

    /**
     * Checks codes in a fixed order, from APP_RPC_UNKNOWN down to FAILEDBATTCONDPRIO, and returns
     * the first one present, or null for an empty set. The table never produces APP_RPC_UNKNOWN,
     * so that case applies only to sets built elsewhere. Example: the set {BATTERYLOW,
     * MAXOPERATIONS} returns BATTERYLOW.
     */
    public static ErrorCode pickHighestPriorityErrorCode(Set<ErrorCode> errorCodesState) {
        if (errorCodesState.contains(APP_RPC_UNKNOWN)) {
            return APP_RPC_UNKNOWN;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDEXTPOWER)) {
            return APP_RPC_FAILEDEXTPOWER;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDCONTROLDEVICE)) {
            return APP_RPC_FAILEDCONTROLDEVICE;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDBATTERYLOW)) {
            return APP_RPC_FAILEDBATTERYLOW;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDNOFUEL)) {
            return APP_RPC_FAILEDNOFUEL;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDMAXOPERATIONS)) {
            return APP_RPC_FAILEDMAXOPERATIONS;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDCHARGINGPRIO)) {
            return APP_RPC_FAILEDCHARGINGPRIO;
        }

        if (errorCodesState.contains(APP_RPC_FAILEDBATTCONDPRIO)) {
            return APP_RPC_FAILEDBATTCONDPRIO;
        }

        return null;
    }

    /**
     * Both arguments are dereferenced, so neither may be null. The branches are tried in order and
     * only the first match applies.
     */
    public static boolean isParkHeaterErrorReasonImportant(StatefulUInt8 parkHeaterErrorReason, ClimatizationStateData stateData) {
        boolean important = false;
        String message = "Ignoring park heater error ParkHeaterErrorReason value due to: ";
        // Only the highest-priority code is compared. Example: 17 sets both NOFUEL and EXTPOWER,
        // but only EXTPOWER is seen. For a default variant without the climaWithoutExtSupply flag,
        // the reason is therefore important instead of being ignored as low fuel.
        ErrorCode errorCode = mapErrorReasonToErrorCode(parkHeaterErrorReason.getValue());
        boolean defaultClimaVariant = RpcUtils.isDefaultClimaVariant(stateData);

        if (!defaultClimaVariant && errorCode == APP_RPC_FAILEDEXTPOWER) {
            message += "clima variant is extended and park heater error reason is related to 'no external power supply'";
        } else if (defaultClimaVariant && stateData.getClimaWithoutExtSupplyState() != null && stateData.getClimaWithoutExtSupplyState().getValue() && errorCode == APP_RPC_FAILEDEXTPOWER) {
            message += "Clima variant is default and if climaWithoutHVPower is True and park heater error reason is related to 'no external power supply'.";
        } else if (errorCode == APP_RPC_FAILEDNOFUEL) {
            message += "error reason is due to low fuel.";
        } else if (parkHeaterErrorReason.getValue() == 0) {
            message += "park heater error reason received from VAL is 0 (OK)";
        } else {
            important = true;
            // Assigned, not appended, so the "Ignoring" prefix is dropped for important reasons.
            message= "ParkHeaterErrorReason is important and will be processed.";
        }

        LOG.debug(message);
        return important;
    }
}
