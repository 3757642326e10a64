package com.telmeno.naosdk.api.external;

/** Power mode of a location client. */
public enum TPOWERMODE {
    LOW,
    HIGH
}
