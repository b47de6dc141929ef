// Stand-in for the vehicle abstraction layer's StatefulInt16 model: a signed 16-bit signal with
// its validity state (0 = valid).
package domain.vehicle.v1.models;

import java.util.Objects;

public class StatefulInt16 {

    private short mValue;
    private short mState;

    public StatefulInt16() {
        this((short) 0, (short) 0);
    }

    public StatefulInt16(short value, short state) {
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
        StatefulInt16 other = (StatefulInt16) o;
        return mValue == other.mValue
                && mState == other.mState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue, mState);
    }

    @Override
    public String toString() {
        return "StatefulInt16{value=" + mValue + ", state=" + mState + "}";
    }
}
