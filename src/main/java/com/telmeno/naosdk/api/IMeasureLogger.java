package com.telmeno.naosdk.api;

/** Records measurements and user-given locations for one logging session. */
public abstract class IMeasureLogger {
    public abstract void onNewUserLoc(LocationFix fix, int accuracy);

    public abstract void setMemsRecording(boolean mems);

    public abstract void startLoggingMeasurements(String location, boolean force);

    public abstract void stopLoggingMeasurements();
}
