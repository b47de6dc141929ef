package onlineservices.rpc.data;

import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.StatefulUInt8;
import domain.vehicle.v1.models.UInt8;

import static java.util.Objects.nonNull;

/**
 * Contains start stop clima data: heater clima mode, remaining time, park heater error reason
 * and start stop clima status.
 */
public class StartStopClimaData {

    /**
     * Heater clima mode.
     */
    private HeaterClimaMode mHeaterClimaMode;
    /**
     * Remaining time in minutes of the clima mode.
     */
    private UInt8 mRemainingTimeInMinutes;

    /**
     * Park heater error reason.
     */
    private StatefulUInt8 mParkHeaterErrorReason;

    /**
     * It is used to recognize that waiting time for start/stop clima finished.
     */
    private boolean mIsWaitingTimeoutOccured;

    /**
     * Start stop clima status (start clima when true)
     */
    private Bool mStartStopClimaStatus;

    /**
     * Status and park heater error reason stay null, so every expectation check returns false
     * until the status is set.
     */
    public StartStopClimaData(HeaterClimaMode climaMode, UInt8 remainingTimeInMinutes) {
        mHeaterClimaMode = climaMode;
        mRemainingTimeInMinutes = remainingTimeInMinutes;
    }

    public StartStopClimaData() {
    }

    /**
     * This returns false while status or mode is missing. For the mode, only its presence is
     * checked, not its value.
     */
    public boolean isStartClimaDataAsExpected() {
        return areStartStopClimaStatusAndHeaterClimaModePresent() && mStartStopClimaStatus.getValue();
    }

    public boolean isStopClimaDataAsExpected() {
        return areStartStopClimaStatusAndHeaterClimaModePresent()
                && !mStartStopClimaStatus.getValue();
    }

    /**
     * @return true if status and mode are present, a park heater error reason is set and clima is not started.
     */
    public boolean isStartClimaDataNotAsExpected() {
        // This can be true at the same moment as isStopClimaDataAsExpected, because both hold when
        // status is false; only the error reason tells them apart.
        return areStartStopClimaStatusAndHeaterClimaModePresent()
                && nonNull(mParkHeaterErrorReason) && !mStartStopClimaStatus.getValue();
    }

    /**
     * @return true if status and mode are present, a park heater error reason is set and clima is still started.
     */
    public boolean isStopClimaDataNotAsExpected() {
        // This can be true at the same moment as isStartClimaDataAsExpected, when status is true
        // and an error reason is set.
        return areStartStopClimaStatusAndHeaterClimaModePresent()
                && nonNull(mParkHeaterErrorReason) && mStartStopClimaStatus.getValue();
    }

    private boolean areStartStopClimaStatusAndHeaterClimaModePresent() {
        return nonNull(mStartStopClimaStatus) && nonNull(mHeaterClimaMode);
    }

    /**
     * The initialization report needs mode and remaining time; the start/stop status is not
     * required.
     */
    public boolean areDataForClimaStateInitializationReportReady() {
        return nonNull(mHeaterClimaMode) && nonNull(mRemainingTimeInMinutes);
    }

    public StatefulUInt8 getParkHeaterErrorReason() {
        return mParkHeaterErrorReason;
    }

    public void setParkHeaterErrorReason(StatefulUInt8 parkHeaterErrorReason) {
        mParkHeaterErrorReason = parkHeaterErrorReason;
    }

    public HeaterClimaMode getHeaterClimaMode() {
        return mHeaterClimaMode;
    }

    public void setHeaterClimaMode(HeaterClimaMode mode) {
        mHeaterClimaMode = mode;
    }

    public Bool getStartStopClimaStatus() {
        return mStartStopClimaStatus;
    }

    public void setStartStopClimaStatus(Bool startStopClima) {
        mStartStopClimaStatus = startStopClima;
    }

    public UInt8 getRemainingTimeInMinutes() {
        return mRemainingTimeInMinutes;
    }

    public void setRemainingTimeInMinutes(UInt8 remainingTimeInMinutes) {
        this.mRemainingTimeInMinutes = remainingTimeInMinutes;
    }

    /**
     * Remaining time and the timeout flag are left out of this text.
     */
    public String getAllRequiredFields() {
        final StringBuilder sb = new StringBuilder("StartStopClimaData{");
        sb.append("mHeaterClimaMode=").append(mHeaterClimaMode);
        sb.append(", mStartStopClimaStatus=").append(mStartStopClimaStatus);
        sb.append(", mParkHeaterErrorReason=").append(mParkHeaterErrorReason);
        sb.append('}');
        return sb.toString();
    }

    public boolean isWaitingTimeoutOccured() {
        return mIsWaitingTimeoutOccured;
    }

    /**
     * The flag can only be set, never cleared; a fresh instance is needed to reset it.
     */
    public void setWaitTimeoutOccured() {
        mIsWaitingTimeoutOccured = true;
    }

}
