package com.telmeno.naosdk.api;

/** Kinds of sensor data the location engine consumes. */
public enum TSENSORTYPE {
    BLE,
    WIFI,
    MEMS,
    LOCOS,
    MEMS_MAGNETO
}
