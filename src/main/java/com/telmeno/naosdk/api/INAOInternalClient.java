package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/** An internal (logging) client of the engine. */
public abstract class INAOInternalClient {
    public abstract ArrayList<TSENSORTYPE> getMonitoredSensors();

    public abstract void onBleListTranslated(ArrayList<LoggerBeaconData> beaconDatas);

    public abstract void onError(NAOERRORCODE code, String err);
}
