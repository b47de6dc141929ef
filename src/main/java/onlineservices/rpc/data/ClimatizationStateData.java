/*
 * Holds the vehicle's climatisation and window-heating values together with bookkeeping for the
 * RPC job that CloudJobData tracks as current. The job checks test the class of the inherited
 * current job. removeCurrentJob resets the per-job fields (transaction id, error codes,
 * StartStopClimaData, SetSettingsData, window-heating flags) and keeps the vehicle values. After a
 * start/stop clima job, updateDataForStartStopClima copies that job's results back into mode,
 * remaining time and park heater error reason. Report senders clear errors through the two
 * cleanAfter methods. copyForMonitoringReports builds a snapshot without job state, with errors
 * derived from the park heater error reason.
 */
package onlineservices.rpc.data;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.reports.VttlStateHolder;

import domain.backend.proto.TTRPCCTSetClimaSettingsV2;
import domain.backend.proto.TTRPCCTStartClimaV2;
import domain.backend.proto.TTRPCCTStartWindowHeatingV2;
import domain.backend.proto.TTRPCCTStopClimaV2;
import domain.backend.proto.TTRPCCTStopWindowHeatingV2;
import domain.vehicle.v1.models.Bool;
import domain.vehicle.v1.models.ExtendedConditioningSetup;
import domain.vehicle.v1.models.HeaterClimaMode;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v1.models.StatefulInt16;
import domain.vehicle.v1.models.StatefulUInt8;
import domain.vehicle.v1.models.Temperature;
import domain.vehicle.v1.models.UInt8;

import onlineservices.rpc.RpcErrorUtils;
import onlineservices.rpc.RpcUtils;
import onlineservices.rpc.event.RpcInitializationJob;
import onlineservices.rpc.reports.ErrorCode;

public class ClimatizationStateData extends CloudJobData {

    private UInt8 mRemainingTimeInMinutes;
    private ErrorCode mClimaStateError;
    private HeaterClimaMode mMode;
    private StatefulInt16 mTargetTemperature;
    private StatefulBool mClimatisationAtUnlock;
    private Temperature mTemperature;
    private ExtendedConditioningSetup mExtendedConditioningSetup;
    private Bool mClimaWithoutExtSupplyState;
    private StatefulBool mAdditionalWindowHeatingSetup;
    /**
     * Id of the transaction in progress; removeCurrentJob clears it and monitoring copies always
     * carry null.
     */
    private String mTransactionId;
    /**
     * Working data for a start/stop clima job; removeCurrentJob rebuilds it from the current mode
     * and remaining time, and updateDataForStartStopClima copies its results back into this
     * object.
     */
    private StartStopClimaData mStartStopClimaData;
    /**
     * Changed only through setStateReportSent or cleanAfterSuccessfullySentStateReport;
     * removeCurrentJob leaves it as is, so it survives job changes.
     */
    private boolean mIsStateReportSent;
    /**
     * Replaced with a fresh instance whenever a job is removed, so settings gathered for one
     * set-settings job never reach the next.
     */
    private SetSettingsData mSetSettingsData = new SetSettingsData();
    private Bool mWindowHeatingStatus;
    private StatefulBool mAdditionalWindowHeatingCurrentState;
    private StatefulUInt8 mParkHeaterErrorReason;
    /**
     * Read through isResponseStable and reset to false by removeCurrentJob.
     */
    private boolean mWindowHeatingDataStable;
    /**
     * This flag and the next record which window-heating values have arrived during a start window
     * heating job; both go back to false in removeCurrentJob.
     */
    private boolean mStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived;
    private boolean mStartWindowHeatingJobWindowHeatingStatusReceived;
    /**
     * Cleared by cleanAfterSuccessfullySentWindowHeatingStateReport or its setter, not by
     * removeCurrentJob, so pending report data outlives the job that produced it.
     */
    private boolean mNewDataForWindowHeatingStateReportReceived;
    private ErrorCode mWindowHeatingErrorCode;
    private UInt8 mClimaSetup;

    /**
     * Its enabled pub/sub topics are handed on to each monitoring copy.
     */
    private VttlStateHolder mVttlStateHolder = new VttlStateHolder();

    /**
     * Seeds StartStopClimaData from the given mode and remaining time, so a first start/stop job
     * starts from them. startStopWindowHeating is stored as the window heating status. The
     * additional window heating setup and the park heater error reason stay null until they are
     * set.
     */
    public ClimatizationStateData(StatefulBool clamp15State, HeaterClimaMode mode, UInt8 remainingTimeInMinutes,
                                  ExtendedConditioningSetup extendedConditioningSetup,
                                  StatefulInt16 targetTemperature, Bool climaWithoutExtSupplyState,
                                  StatefulBool climatisationAtUnlock, Temperature temperature,
                                  Bool startStopWindowHeating, StatefulBool additionalWindowHeatingCurrentState,
                                  UInt8 climaSetup) {
        super(clamp15State);
        mMode = mode;
        mRemainingTimeInMinutes = remainingTimeInMinutes;
        mExtendedConditioningSetup = extendedConditioningSetup;
        mTargetTemperature = targetTemperature;
        mClimaWithoutExtSupplyState = climaWithoutExtSupplyState;
        mClimatisationAtUnlock = climatisationAtUnlock;
        mTemperature = temperature;
        mIsStateReportSent = false;
        mWindowHeatingStatus = startStopWindowHeating;
        mAdditionalWindowHeatingCurrentState = additionalWindowHeatingCurrentState;
        mClimaSetup = climaSetup;
        mStartStopClimaData = new StartStopClimaData(mode, remainingTimeInMinutes);
    }

    /**
     * Sets only the clamp 15 state, and the vehicle values stay null. mStartStopClimaData is also
     * null, so call removeCurrentJob or setStartStopClimaData before updateDataForStartStopClima.
     */
    public ClimatizationStateData(StatefulBool clamp15State) {
        super(clamp15State);
    }

    /**
     * The base class drops the job first, then only the per-job fields are reset. Vehicle values,
     * mIsStateReportSent and the pending window-heating report flag are kept. StartStopClimaData
     * restarts from the last known mode and remaining time.
     */
    @Override
    public void removeCurrentJob(Class callerClass) {
        super.removeCurrentJob(callerClass);

        mTransactionId = null;
        mClimaStateError = null;
        mWindowHeatingErrorCode = null;
        mStartStopClimaData = new StartStopClimaData(mMode, mRemainingTimeInMinutes);
        mSetSettingsData = new SetSettingsData();
        setWindowHeatingDataStable(false);
        setStartWindowHeatingJobWindowHeatingStatusReceived(false);
        setStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived(false);
    }

    public boolean isProcessingStartOrStopClimaJob() {
        return isProcessingStartClimaJob() || isProcessingStopClimaJob();
    }

    /**
     * False when no job is present; otherwise this is an instance test on the job, so subclasses
     * of the given class also match.
     */
    private <T> boolean isCurrentJobInstanceOf(Class<T> clazz) {
        return currentJob().isPresent() && clazz.isInstance(currentJob().orElse(null));
    }

    public boolean isProcessingStartClimaJob() {
        return isCurrentJobInstanceOf(TTRPCCTStartClimaV2.class);
    }

    public boolean isProcessingStopClimaJob() {
        return isCurrentJobInstanceOf(TTRPCCTStopClimaV2.class);
    }

    public boolean isProcessingSetSettingsJob() {
        return isCurrentJobInstanceOf(TTRPCCTSetClimaSettingsV2.class);
    }

    public void setRemainingTimeInMinutes(UInt8 remainingTimeInMinutes) {
        mRemainingTimeInMinutes = remainingTimeInMinutes;
    }

    public void setWindowHeatingErrorCode(ErrorCode windowHeatingErrorCode) {
        mWindowHeatingErrorCode = windowHeatingErrorCode;
    }

    public void setMode(HeaterClimaMode mode) {
        mMode = mode;
    }

    public void setTargetTemperature(StatefulInt16 targetTemperature) {
        mTargetTemperature = targetTemperature;
    }

    public void setTemperature(Temperature temperature) {
        mTemperature = temperature;
    }

    public void setWindowHeatingStatus(Bool windowHeatingStatus) {
        mWindowHeatingStatus = windowHeatingStatus;
    }

    public void setExtendedConditioningSetup(ExtendedConditioningSetup extendedConditioningSetup) {
        mExtendedConditioningSetup = extendedConditioningSetup;
    }

    public void setClimaWithoutExtSupplyState(Bool climaWithoutExtSupplyState) {
        mClimaWithoutExtSupplyState = climaWithoutExtSupplyState;
    }

    public void setClimatisationAtUnlock(StatefulBool climatisationAtUnlock) {
        mClimatisationAtUnlock = climatisationAtUnlock;
    }

    public UInt8 getRemainingTimeInMinutes() {
        return mRemainingTimeInMinutes;
    }

    public ErrorCode getWindowHeatingErrorCode() {
        return mWindowHeatingErrorCode;
    }

    public StatefulInt16 getTargetTemperature() {
        return mTargetTemperature;
    }

    public HeaterClimaMode getMode() {
        return mMode;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public Bool getWindowHeatingStatus() {
        return mWindowHeatingStatus;
    }

    public ExtendedConditioningSetup getExtendedConditioningSetup() {
        return mExtendedConditioningSetup;
    }

    public Bool getClimaWithoutExtSupplyState() {
        return mClimaWithoutExtSupplyState;
    }

    public StatefulBool getClimatisationAtUnlock() {
        return mClimatisationAtUnlock;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isProcessingRpcServiceInitialization() {
        return isCurrentJobInstanceOf(RpcInitializationJob.class);
    }

    public boolean isProcessingStartWindowHeatingJob() {
        return isCurrentJobInstanceOf(TTRPCCTStartWindowHeatingV2.class);
    }

    public boolean isProcessingStopWindowHeatingJob() {
        return isCurrentJobInstanceOf(TTRPCCTStopWindowHeatingV2.class);
    }

    public boolean isProcessingWindowHeatingJob() {
        return isProcessingStartWindowHeatingJob() || isProcessingStopWindowHeatingJob();
    }

    /**
     * A clamp 15 state that was never set yields true, the same as a state whose value is on.
     */
    public boolean isClamp15OnOrAbsent() {
        StatefulBool clamp15State = super.getClamp15();
        return clamp15State == null || clamp15State.getValue();
    }

    public VttlStateHolder getVttlStateHolder() {
        return mVttlStateHolder;
    }

    public StartStopClimaData getStartStopClimaData() {
        return mStartStopClimaData;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }

    public SetSettingsData getSetSettingsData() {
        return mSetSettingsData;
    }

    public void setStartStopClimaData(StartStopClimaData startStopClimaData) {
        mStartStopClimaData = startStopClimaData;
    }

    public void setStateReportSent(boolean isStateReportSent) {
        mIsStateReportSent = isStateReportSent;
    }

    public boolean isStateReportSent() {
        return mIsStateReportSent;
    }

    public ErrorCode getClimaStateError() {
        return mClimaStateError;
    }

    public void setClimaStateError(ErrorCode climaStateError) {
        mClimaStateError = climaStateError;
    }

    public StatefulBool getAdditionalWindowHeatingSetup() {
        return mAdditionalWindowHeatingSetup;
    }

    public void setAdditionalWindowHeatingSetup(StatefulBool additionalWindowHeatingSetup) {
        mAdditionalWindowHeatingSetup = additionalWindowHeatingSetup;
    }

    public StatefulBool getAdditionalWindowHeatingCurrentState() {
        return mAdditionalWindowHeatingCurrentState;
    }

    public void setAdditionalWindowHeatingCurrentState(StatefulBool additionalWindowHeatingCurrentState) {
        mAdditionalWindowHeatingCurrentState = additionalWindowHeatingCurrentState;
    }

    public StatefulUInt8 getParkHeaterErrorReason() {
        return mParkHeaterErrorReason;
    }

    public void setParkHeaterErrorReason(StatefulUInt8 parkHeaterErrorReason) {
        mParkHeaterErrorReason = parkHeaterErrorReason;
    }

    /**
     * Reports only the window-heating stability flag, not any clima response.
     */
    public boolean isResponseStable() {
        return mWindowHeatingDataStable;
    }

    public void setWindowHeatingDataStable(boolean stable) {
        mWindowHeatingDataStable = stable;
    }

    public void setNewDataForWindowHeatingStateReportReceived(boolean newData) {
        mNewDataForWindowHeatingStateReportReceived = newData;
    }

    public boolean hasNewDataForWindowHeatingStateReport() {
        return mNewDataForWindowHeatingStateReportReceived;
    }

    public void setClimaSetup(UInt8 climaSetup) {
        mClimaSetup = climaSetup;
    }

    public UInt8 getClimaSetup() {
        return mClimaSetup;
    }

    /**
     * Clears only the clima error; mWindowHeatingErrorCode is left for
     * cleanAfterSuccessfullySentWindowHeatingStateReport.
     */
    public void cleanAfterSuccessfullySentStateReport() {
        mClimaStateError = null;
        mIsStateReportSent = true;
    }

    /**
     * Clears the window-heating error and the pending-data flag; the clima state error and
     * mIsStateReportSent are untouched.
     */
    public void cleanAfterSuccessfullySentWindowHeatingStateReport() {
        mWindowHeatingErrorCode = null;
        mNewDataForWindowHeatingStateReportReceived = false;
    }

    /**
     * Overwrites the three fields with whatever StartStopClimaData holds, nulls included;
     * mStartStopClimaData must be set first.
     */
    public void updateDataForStartStopClima() {
        mParkHeaterErrorReason = mStartStopClimaData.getParkHeaterErrorReason();
        mMode = mStartStopClimaData.getHeaterClimaMode();
        mRemainingTimeInMinutes = mStartStopClimaData.getRemainingTimeInMinutes();
    }

    public boolean isStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived() {
        return mStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived;
    }

    public void setStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived(boolean startWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived) {
        mStartWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived = startWindowHeatingJobAdditionalWindowHeatingCurrentStateReceived;
    }

    public boolean isStartWindowHeatingJobWindowHeatingStatusReceived() {
        return mStartWindowHeatingJobWindowHeatingStatusReceived;
    }

    public void setStartWindowHeatingJobWindowHeatingStatusReceived(boolean startWindowHeatingJobWindowHeatingStatusReceived) {
        mStartWindowHeatingJobWindowHeatingStatusReceived = startWindowHeatingJobWindowHeatingStatusReceived;
    }

    /**
     * Deciding what counts as extended is left to RpcUtils on mClimaSetup; any other result gives
     * DEFAULT.
     */
    public ClimaVariant getCurrentClimaVariant() {
        if (RpcUtils.isExtendedClimaVariant(getClimaSetup())) {
            return ClimaVariant.EXTENDED;
        }
        return ClimaVariant.DEFAULT;
    }

    /**
     * Lists every field except the two start-window-heating received flags.
     */
    @Override
    public String toString() {
        return "ClimatizationStateData{" +
                "remainingTimeInMinutes=" + mRemainingTimeInMinutes +
                ", climaStateError=" + mClimaStateError +
                ", mode=" + mMode +
                ", targetTemperature=" + mTargetTemperature +
                ", climatisationAtUnlock=" + mClimatisationAtUnlock +
                ", temperature=" + mTemperature +
                ", extendedConditioningSetup=" + mExtendedConditioningSetup +
                ", climaWithoutExtSupplyState=" + mClimaWithoutExtSupplyState +
                ", additionalWindowHeatingSetup=" + mAdditionalWindowHeatingSetup +
                ", transactionId='" + mTransactionId + '\'' +
                ", vttlStateHolder=" + mVttlStateHolder +
                ", startStopClimaData=" + mStartStopClimaData +
                ", isStateReportSent=" + mIsStateReportSent +
                ", setSettingsData=" + mSetSettingsData +
                ", windowHeatingStatus=" + mWindowHeatingStatus +
                ", additionalWindowHeatingCurrentState=" + mAdditionalWindowHeatingCurrentState +
                ", parkHeaterErrorReason=" + mParkHeaterErrorReason +
                ", windowHeatingDataStable=" + mWindowHeatingDataStable +
                ", newDataForWindowHeatingStateReportReceived=" + mNewDataForWindowHeatingStateReportReceived +
                ", windowHeatingErrorCode=" + mWindowHeatingErrorCode +
                ", climaSetup=" + mClimaSetup +
                '}';
    }

    /**
     * Called only by copyForMonitoringReports; no clamp 15 state reaches the base class here, so
     * the copy sets it afterward.
     */
    private ClimatizationStateData() {
        super();
        mVttlStateHolder = new VttlStateHolder();
    }

    /**
     * The copy has no current job, a null transaction id and fresh per-job data; its value objects
     * are the same references as this instance's, not clones.
     */
    public ClimatizationStateData copyForMonitoringReports() {
        ClimatizationStateData copy = new ClimatizationStateData();

        copy.setClamp15(getClamp15());
        // Stated explicitly even though a new instance already holds null, so monitoring copies
        // never carry a transaction.
        copy.setTransactionId(null);
        copy.setParkHeaterErrorReason(mParkHeaterErrorReason);

        // Both error codes come from the same reason: null or 0 gives no errors, while a reason of
        // 5 sets both codes to RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(5).
        if (mParkHeaterErrorReason != null && mParkHeaterErrorReason.getValue() != 0) {
            copy.setClimaStateError(RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(mParkHeaterErrorReason.getValue()));
            copy.setWindowHeatingErrorCode(RpcErrorUtils.mapErrorReasonToErrorCodeOrDefault(mParkHeaterErrorReason.getValue()));
        } else {
            copy.setClimaStateError(null);
            copy.setWindowHeatingErrorCode(null);
        }

        // Copies the vehicle values. mIsStateReportSent, the stability and received flags and
        // StartStopClimaData are not copied and keep their defaults (false, false, null).
        copy.setRemainingTimeInMinutes(mRemainingTimeInMinutes);
        copy.setMode(mMode);
        copy.setTargetTemperature(mTargetTemperature);
        copy.setClimatisationAtUnlock(mClimatisationAtUnlock);
        copy.setTemperature(mTemperature);
        copy.setExtendedConditioningSetup(mExtendedConditioningSetup);
        copy.setClimaWithoutExtSupplyState(mClimaWithoutExtSupplyState);
        copy.setAdditionalWindowHeatingSetup(mAdditionalWindowHeatingSetup);
        copy.setWindowHeatingStatus(mWindowHeatingStatus);
        copy.setAdditionalWindowHeatingCurrentState(mAdditionalWindowHeatingCurrentState);
        copy.setClimaSetup(mClimaSetup);
        // Only the topic set moves to the copy's own VttlStateHolder; other holder state starts
        // fresh.
        copy.getVttlStateHolder().setEnabledPubSubTopics(getVttlStateHolder().getEnabledPubSubTopics());

        return copy;
    }
}
