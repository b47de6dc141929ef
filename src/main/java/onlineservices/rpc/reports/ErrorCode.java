package onlineservices.rpc.reports;

/**
 * Error codes carried by the error, state and window heating state reports sent to the backend.
 * The id is the number a report carries.
 */
public enum ErrorCode {
    APP_RPC_FAILEDNOFUEL(1, "Request failed: not enough fuel."),
    APP_RPC_FAILEDBATTERYLOW(2, "Request failed: battery level too low."),
    APP_RPC_FAILEDCONTROLDEVICE(3, "Request failed: control device error."),
    APP_RPC_FAILEDMAXOPERATIONS(4, "Request failed: maximum number of operations reached."),
    APP_RPC_FAILEDEXTPOWER(5, "Request failed: no external power supply."),
    APP_RPC_FAILEDBATTCONDPRIO(6, "Request failed: battery conditioning has priority."),
    APP_RPC_FAILEDCHARGINGPRIO(7, "Request failed: charging has priority."),
    APP_RPC_FAILEDCLAMP15(8, "Request failed: clamp 15 is on."),
    APP_RPC_FAILEDCHARGEPLUG(9, "Request failed: charging plug state does not allow it."),
    APP_RPC_FAILEDREJECTED(10, "Request rejected by the vehicle."),
    APP_RPC_FAILEDTIMEOUT(11, "Request failed: no response from the vehicle in time."),
    APP_RPC_FAILEDSYNCHERROR(12, "Request failed: vehicle state is not in sync."),
    /**
     * Its id sets none of the bits 0..6 of a park heater error reason, so stored as a reason it
     * maps back to no known error code.
     */
    APP_RPC_UNKNOWN(128, "Unknown error.");

    private final int mId;
    private final String mDescription;

    ErrorCode(int id, String description) {
        mId = id;
        mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }
}
