package com.telmeno.naosdk.api;

import java.util.ArrayList;

/** Makes the device sensors the engine asks for, and takes the engine's sensor settings. */
public abstract class ISensorProxyFactory {
    public abstract ISensorProxy create(TSENSORTYPE sensorType, ISensorObserver observer);

    public abstract void bleResetEnabled(boolean enable);

    public abstract void releaseWakelock(boolean batterySaving);

    public abstract void requestWakelock(boolean batterySaving);

    public abstract void setBLEDevicesScanFilter(ArrayList<String> uuids);

    public abstract void setUuidMap(UuidMap map);
}
