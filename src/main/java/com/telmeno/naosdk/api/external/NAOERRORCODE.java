package com.telmeno.naosdk.api.external;

/** Errors reported by the indoor-location SDK. */
public enum NAOERRORCODE {
    GENERIC_ERROR
}
