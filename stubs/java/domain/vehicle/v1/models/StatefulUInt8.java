// Stand-in for the vehicle abstraction layer's StatefulUInt8 model: an unsigned 8-bit signal
// with its validity state (0 = valid).
package domain.vehicle.v1.models;

import java.util.Objects;

public class StatefulUInt8 {

    private short mValue;
    private short mState;

    public StatefulUInt8(short value, short state) {
        mValue = value;
        mState = state;
    }

    public short getValue() {
        return mValue;
    }

    public void setValue(short value) {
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
        StatefulUInt8 other = (StatefulUInt8) o;
        return mValue == other.mValue
                && mState == other.mState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue, mState);
    }

    @Override
    public String toString() {
        return "StatefulUInt8{value=" + mValue + ", state=" + mState + "}";
    }
}
