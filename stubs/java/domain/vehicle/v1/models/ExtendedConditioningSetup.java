// Stand-in for the vehicle abstraction layer's ExtendedConditioningSetup model: which seat zones
// the extended conditioning is enabled for, with its validity state.
package domain.vehicle.v1.models;

import java.util.Objects;

public class ExtendedConditioningSetup {

    private short mState;
    private boolean mIsEnabledFrontLeft;
    private boolean mIsEnabledFrontRight;
    private boolean mIsEnabledRearLeft;
    private boolean mIsEnabledRearRight;

    public ExtendedConditioningSetup() {
        this((short) 0, false, false, false, false);
    }

    public ExtendedConditioningSetup(short state,
            boolean isEnabledFrontLeft, boolean isEnabledFrontRight, boolean isEnabledRearLeft, boolean isEnabledRearRight) {
        mState = state;
        mIsEnabledFrontLeft = isEnabledFrontLeft;
        mIsEnabledFrontRight = isEnabledFrontRight;
        mIsEnabledRearLeft = isEnabledRearLeft;
        mIsEnabledRearRight = isEnabledRearRight;
    }

    public short getState() {
        return mState;
    }

    public void setState(short state) {
        mState = state;
    }

    public boolean getIsEnabledFrontLeft() {
        return mIsEnabledFrontLeft;
    }

    public void setIsEnabledFrontLeft(boolean isEnabledFrontLeft) {
        mIsEnabledFrontLeft = isEnabledFrontLeft;
    }

    public boolean getIsEnabledFrontRight() {
        return mIsEnabledFrontRight;
    }

    public void setIsEnabledFrontRight(boolean isEnabledFrontRight) {
        mIsEnabledFrontRight = isEnabledFrontRight;
    }

    public boolean getIsEnabledRearLeft() {
        return mIsEnabledRearLeft;
    }

    public void setIsEnabledRearLeft(boolean isEnabledRearLeft) {
        mIsEnabledRearLeft = isEnabledRearLeft;
    }

    public boolean getIsEnabledRearRight() {
        return mIsEnabledRearRight;
    }

    public void setIsEnabledRearRight(boolean isEnabledRearRight) {
        mIsEnabledRearRight = isEnabledRearRight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExtendedConditioningSetup other = (ExtendedConditioningSetup) o;
        return mState == other.mState
                && mIsEnabledFrontLeft == other.mIsEnabledFrontLeft
                && mIsEnabledFrontRight == other.mIsEnabledFrontRight
                && mIsEnabledRearLeft == other.mIsEnabledRearLeft
                && mIsEnabledRearRight == other.mIsEnabledRearRight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mState, mIsEnabledFrontLeft, mIsEnabledFrontRight, mIsEnabledRearLeft, mIsEnabledRearRight);
    }

    @Override
    public String toString() {
        return "ExtendedConditioningSetup{state=" + mState + ", "
                + "isEnabledFrontLeft=" + mIsEnabledFrontLeft + ", "
                + "isEnabledFrontRight=" + mIsEnabledFrontRight + ", "
                + "isEnabledRearLeft=" + mIsEnabledRearLeft + ", "
                + "isEnabledRearRight=" + mIsEnabledRearRight + "}";
    }
}
