// Stand-in for the vehicle abstraction layer's ExtendedConditioningState model: which seat zones
// the extended conditioning is active in, with its validity state.
package domain.vehicle.v1.models;

import java.util.Objects;

public class ExtendedConditioningState {

    private short mState;
    private boolean mIsActiveFrontLeft;
    private boolean mIsActiveFrontRight;
    private boolean mIsActiveRearLeft;
    private boolean mIsActiveRearRight;

    public ExtendedConditioningState() {
        this((short) 0, false, false, false, false);
    }

    public ExtendedConditioningState(short state,
            boolean isActiveFrontLeft, boolean isActiveFrontRight, boolean isActiveRearLeft, boolean isActiveRearRight) {
        mState = state;
        mIsActiveFrontLeft = isActiveFrontLeft;
        mIsActiveFrontRight = isActiveFrontRight;
        mIsActiveRearLeft = isActiveRearLeft;
        mIsActiveRearRight = isActiveRearRight;
    }

    public short getState() {
        return mState;
    }

    public void setState(short state) {
        mState = state;
    }

    public boolean getIsActiveFrontLeft() {
        return mIsActiveFrontLeft;
    }

    public void setIsActiveFrontLeft(boolean isActiveFrontLeft) {
        mIsActiveFrontLeft = isActiveFrontLeft;
    }

    public boolean getIsActiveFrontRight() {
        return mIsActiveFrontRight;
    }

    public void setIsActiveFrontRight(boolean isActiveFrontRight) {
        mIsActiveFrontRight = isActiveFrontRight;
    }

    public boolean getIsActiveRearLeft() {
        return mIsActiveRearLeft;
    }

    public void setIsActiveRearLeft(boolean isActiveRearLeft) {
        mIsActiveRearLeft = isActiveRearLeft;
    }

    public boolean getIsActiveRearRight() {
        return mIsActiveRearRight;
    }

    public void setIsActiveRearRight(boolean isActiveRearRight) {
        mIsActiveRearRight = isActiveRearRight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExtendedConditioningState other = (ExtendedConditioningState) o;
        return mState == other.mState
                && mIsActiveFrontLeft == other.mIsActiveFrontLeft
                && mIsActiveFrontRight == other.mIsActiveFrontRight
                && mIsActiveRearLeft == other.mIsActiveRearLeft
                && mIsActiveRearRight == other.mIsActiveRearRight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mState, mIsActiveFrontLeft, mIsActiveFrontRight, mIsActiveRearLeft, mIsActiveRearRight);
    }

    @Override
    public String toString() {
        return "ExtendedConditioningState{state=" + mState + ", "
                + "isActiveFrontLeft=" + mIsActiveFrontLeft + ", "
                + "isActiveFrontRight=" + mIsActiveFrontRight + ", "
                + "isActiveRearLeft=" + mIsActiveRearLeft + ", "
                + "isActiveRearRight=" + mIsActiveRearRight + "}";
    }
}
