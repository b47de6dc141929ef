// Stand-in for the vehicle abstraction layer's Bool model: a plain boolean signal.
package domain.vehicle.v1.models;

import java.util.Objects;

public class Bool {

    private boolean mValue;

    public Bool(boolean value) {
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Bool other = (Bool) o;
        return mValue == other.mValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue);
    }

    @Override
    public String toString() {
        return "Bool{value=" + mValue + "}";
    }
}
