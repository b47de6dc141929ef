/*
 * Predicates over ClimatizationStateData: whether the clima setup is the extended variant, whether
 * the mode reason is one of the timer reasons, and whether the set-settings job in progress
 * carries climatisation element settings.
 */
package onlineservices.rpc;

import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRPCCTSetClimaSettingsV2;
import domain.vehicle.v1.models.UInt8;

import java.util.Optional;

import onlineservices.rpc.data.ClimatizationStateData;

public class RpcUtils {
  private static final Logger LOG = LoggerUtil.getLogger(RpcUtils.class);

  /**
   * A null setup counts as not extended, so isDefaultClimaVariant treats it as default.
   */
  public static boolean isExtendedClimaVariant(UInt8 climaSetup) {
    return climaSetup != null && isExtendedClimaVariant(climaSetup.getValue());
  }

  // Extended when at least two of the bits 3..6 are set.
  private static boolean isExtendedClimaVariant(int value) {
    // The mask drops bit 7 and everything below bit 3. Example: 24 (bits 3 and 4) becomes 3, which
    // has two bits set, so it is extended. 8 becomes 1, which is not.
    value = (value >>> 3 & 0xf);
    return Integer.bitCount(value) >= 2;
  }

  public static boolean isDefaultClimaVariant(ClimatizationStateData stateData) {
    return !isExtendedClimaVariant(stateData.getClimaSetup());
  }

  public static boolean isTimerReasonSet(ClimatizationStateData stateData) {
    if (stateData.getMode() == null) {
      return false;
    }
    // Only reasons 2, 3 and 4 count. Any other value, such as 0, 1 or 5, returns false.
    short currentTimerReason = stateData.getMode().getReason();
    return currentTimerReason == 2
      || currentTimerReason == 3
      || currentTimerReason == 4;
  }

  public static boolean isClimatisationElementSettingsReceived(ClimatizationStateData stateData) {
    // True only while a set-settings job is running and the current job is a
    // TTRPCCTSetClimaSettingsV2 that has element settings. Any other job type gives false.
    if(stateData.isProcessingSetSettingsJob()){
      Optional<Object> job = stateData.currentJob();
      if (job.isPresent() && job.get() instanceof TTRPCCTSetClimaSettingsV2){
        TTRPCCTSetClimaSettingsV2 setClimaSettings = (TTRPCCTSetClimaSettingsV2) job.get();
        return setClimaSettings.hasClimatisationElementSettings();
      }
    }
    return false;
  }
}
