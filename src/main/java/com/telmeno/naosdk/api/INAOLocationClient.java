package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/** A location client of the engine: receives its fixes, status, sites and errors. */
public abstract class INAOLocationClient {
    public abstract void onStatusChanged(TNAOFIXSTATUS status);

    public abstract void onError(NAOERRORCODE error, String message);

    public abstract void onEnterSite(String siteId);

    public abstract void onExitSite(String siteId);

    public abstract void onNewLocation(LocationFix fix);
}
