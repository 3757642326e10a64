package com.telmeno.naosdk.api;

import java.util.ArrayList;

/** Registers GPS geofences with the OS under a group key. */
public abstract class IGPSGeofencingManager {
    public abstract void registerGPSGeofences(ArrayList<GeofenceOS> geofences, String key);
}
