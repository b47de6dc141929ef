// Stand-in for the vehicle abstraction layer's StatefulBool model: a boolean signal with its
// validity state (0 = valid).
package domain.vehicle.v1.models;

import java.util.Objects;

public class StatefulBool {

    private boolean mValue;
    private short mState;

    public StatefulBool() {
        this(false, (short) 0);
    }

    public StatefulBool(boolean value, short state) {
        mValue = value;
        mState = state;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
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
        StatefulBool other = (StatefulBool) o;
        return mValue == other.mValue
                && mState == other.mState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue, mState);
    }

    @Override
    public String toString() {
        return "StatefulBool{value=" + mValue + ", state=" + mState + "}";
    }
}
