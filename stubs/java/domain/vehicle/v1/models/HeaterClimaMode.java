// Stand-in for the vehicle abstraction layer's HeaterClimaMode model: the park heater's
// climatisation mode, as reason and status codes.
package domain.vehicle.v1.models;

import java.util.Objects;

public class HeaterClimaMode {

    private short mReason;
    private short mStatus;

    public HeaterClimaMode(short reason, short status) {
        mReason = reason;
        mStatus = status;
    }

    public short getReason() {
        return mReason;
    }

    public void setReason(short reason) {
        mReason = reason;
    }

    public short getStatus() {
        return mStatus;
    }

    public void setStatus(short status) {
        mStatus = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeaterClimaMode other = (HeaterClimaMode) o;
        return mReason == other.mReason
                && mStatus == other.mStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mReason, mStatus);
    }

    @Override
    public String toString() {
        return "HeaterClimaMode{reason=" + mReason + ", status=" + mStatus + "}";
    }
}
