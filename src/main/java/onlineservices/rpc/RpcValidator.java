/*
 * Checks that a remaining-climate-time value is present and lies within the inclusive bounds from
 * RpcConstants.
 */
package onlineservices.rpc;

import static onlineservices.rpc.RpcConstants.MAXIMUM_VALUE_OF_REMAINING_CLIMATE_TIME;
import static onlineservices.rpc.RpcConstants.MINIMUM_VALUE_OF_REMAINING_CLIMATE_TIME;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.UInt8;

public class RpcValidator {
  private static final Logger LOG = LoggerUtil.getLogger(RpcValidator.class);

  public static class RemainingClimateTimeValidator {
    /**
     * Null is rejected before getValue is called. Example: 120 passes and 121 fails.
     */
    public static boolean isRemainingClimateTimeValid(UInt8 remainingClimateTimeInMinutes){
      return remainingClimateTimeInMinutes != null
        && remainingClimateTimeInMinutes.getValue() >= MINIMUM_VALUE_OF_REMAINING_CLIMATE_TIME
        && remainingClimateTimeInMinutes.getValue() <= MAXIMUM_VALUE_OF_REMAINING_CLIMATE_TIME;
    }
  }
}
