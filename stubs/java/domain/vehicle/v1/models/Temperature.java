// Stand-in for the vehicle abstraction layer's Temperature model: outside and passenger cabin
// temperatures with an overall validity state.
package domain.vehicle.v1.models;

import java.util.Objects;

public class Temperature {

    private short mState;
    private StatefulInt64 mOutsideTemperature;
    private StatefulInt64 mPassengerCabinTemperature;

    public Temperature() {
        mState = (short) 0;
        mOutsideTemperature = null;
        mPassengerCabinTemperature = null;
    }

    public short getState() {
        return mState;
    }

    public void setState(short state) {
        mState = state;
    }

    public StatefulInt64 getOutsideTemperature() {
        return mOutsideTemperature;
    }

    public void setOutsideTemperature(StatefulInt64 outsideTemperature) {
        mOutsideTemperature = outsideTemperature;
    }

    public StatefulInt64 getPassengerCabinTemperature() {
        return mPassengerCabinTemperature;
    }

    public void setPassengerCabinTemperature(StatefulInt64 passengerCabinTemperature) {
        mPassengerCabinTemperature = passengerCabinTemperature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Temperature other = (Temperature) o;
        return mState == other.mState
                && Objects.equals(mOutsideTemperature, other.mOutsideTemperature)
                && Objects.equals(mPassengerCabinTemperature, other.mPassengerCabinTemperature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mState, mOutsideTemperature, mPassengerCabinTemperature);
    }

    @Override
    public String toString() {
        return "Temperature{state=" + mState + ", "
                + "outsideTemperature=" + mOutsideTemperature + ", "
                + "passengerCabinTemperature=" + mPassengerCabinTemperature + "}";
    }
}
