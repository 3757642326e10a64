package com.telmeno.naosdk.api.external;

/** Availability of the location fix. */
public enum TNAOFIXSTATUS {
    NAO_OUT_OF_SERVICE,
    NAO_TEMPORARY_UNAVAILABLE,
    NAO_FIX_UNAVAILABLE,
    NAO_FIX_AVAILABLE
}
