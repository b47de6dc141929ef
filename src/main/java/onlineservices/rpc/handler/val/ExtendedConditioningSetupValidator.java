/*
 * Compares a requested extended conditioning setup with the one the vehicle reports, for the
 * set-settings check in ExtendedConditioningSetupHandler.
 */
package onlineservices.rpc.handler.val;

import domain.vehicle.v1.models.ExtendedConditioningSetup;

final class ExtendedConditioningSetupValidator {
    private ExtendedConditioningSetupValidator() {}

    /**
     * True only if all four seat flags match. Example: requested front-left on and reported
     * front-left off gives false, whatever the other three flags are. Neither argument may be
     * null.
     */
    static boolean validate(ExtendedConditioningSetup sentExtendedConditioningSetup,
            ExtendedConditioningSetup actualExtendedConditioningSetup) {
        return sentExtendedConditioningSetup.getIsEnabledFrontLeft() == actualExtendedConditioningSetup.getIsEnabledFrontLeft() &&
                sentExtendedConditioningSetup.getIsEnabledFrontRight() == actualExtendedConditioningSetup.getIsEnabledFrontRight() &&
                sentExtendedConditioningSetup.getIsEnabledRearLeft() == actualExtendedConditioningSetup.getIsEnabledRearLeft() &&
                sentExtendedConditioningSetup.getIsEnabledRearRight() == actualExtendedConditioningSetup.getIsEnabledRearRight();
    }
}
