package com.telmeno.naosdk.api;

/** Power mode asked of a sensor by the location engine. */
public enum TSENSORPOWERMODE {
    LOW,
    HIGH
}
