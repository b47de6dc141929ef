// Stand-in for the vehicle abstraction layer's ChargingPlug model (charging management core):
// whether charging plug A is connected and locked, and the state of the charging infrastructure.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ChargingPlug {

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public enum LockState {
        LOCKED,
        UNLOCKED
    }

    public enum InfrastructureState {
        ACTIVE,
        READY,
        INACTIVE,
        ERROR
    }

    private final ConnectionState mPlugConnectionState;
    private final LockState mPlugLockState;
    private final InfrastructureState mInfrastructureState;

    public ChargingPlug(ConnectionState plugConnectionState, LockState plugLockState,
            InfrastructureState infrastructureState) {
        mPlugConnectionState = plugConnectionState;
        mPlugLockState = plugLockState;
        mInfrastructureState = infrastructureState;
    }

    public ConnectionState getPlugConnectionState() {
        return mPlugConnectionState;
    }

    public LockState getPlugLockState() {
        return mPlugLockState;
    }

    public InfrastructureState getInfrastructureState() {
        return mInfrastructureState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChargingPlug other = (ChargingPlug) o;
        return mPlugConnectionState == other.mPlugConnectionState
                && mPlugLockState == other.mPlugLockState
                && mInfrastructureState == other.mInfrastructureState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPlugConnectionState, mPlugLockState, mInfrastructureState);
    }

    @Override
    public String toString() {
        return "ChargingPlug{plugConnectionState=" + mPlugConnectionState + ", "
                + "plugLockState=" + mPlugLockState + ", "
                + "infrastructureState=" + mInfrastructureState + "}";
    }
}
