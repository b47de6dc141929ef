// Stand-in for the vehicle abstraction layer's StatefulInt64 model: a signed 64-bit signal with
// its validity state (0 = valid).
package domain.vehicle.v1.models;

import java.util.Objects;

public class StatefulInt64 {

    private long mValue;
    private short mState;

    public StatefulInt64(long value, short state) {
        mValue = value;
        mState = state;
    }

    public long getValue() {
        return mValue;
    }

    public void setValue(long value) {
        mValue = value;
    }

    public short getState() {
        return mState;
    }

    public void setState(short state) {
        mState = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StatefulInt64 other = (StatefulInt64) o;
        return mValue == other.mValue
                && mState == other.mState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue, mState);
    }

    @Override
    public String toString() {
        return "StatefulInt64{value=" + mValue + ", state=" + mState + "}";
    }
}
