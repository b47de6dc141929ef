// Stand-in for the vehicle abstraction layer's ClimaSetupStatusInd model: the climatisation
// setup status indication.
package domain.vehicle.v1.models;

import java.util.Objects;

public class ClimaSetupStatusInd {

    private short mValue;

    public ClimaSetupStatusInd(short value) {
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
        ClimaSetupStatusInd other = (ClimaSetupStatusInd) o;
        return mValue == other.mValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mValue);
    }

    @Override
    public String toString() {
        return "ClimaSetupStatusInd{value=" + mValue + "}";
    }
}
