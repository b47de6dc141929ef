// Stand-in for the vehicle abstraction layer's UInt8 model: an unsigned 8-bit signal, held in a
// short.
package domain.vehicle.v1.models;

import java.util.Objects;

public class UInt8 {

    private short mValue;

    public UInt8(short value) {
        mValue = value;
    }

    public short getValue() {
        return mValue;
    }

    public void setValue(short value) {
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
        UInt8 other = (UInt8) o;
        return mValue == other.mValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue);
    }

    @Override
    public String toString() {
        return "UInt8{value=" + mValue + "}";
    }
}
