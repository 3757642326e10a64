package com.telmeno.naosdk.api;

/** Asks the OS for one location fix. */
public abstract class IOSLocationRequester {
    public abstract void requestLocation(IOSLocationRequestListener listener);
}
