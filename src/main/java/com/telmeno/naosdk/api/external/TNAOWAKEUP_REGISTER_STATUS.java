package com.telmeno.naosdk.api.external;

/** Outcome of a wake-up registration: GPS geofences, beacon (site) detection, both or neither. */
public enum TNAOWAKEUP_REGISTER_STATUS {
    REGISTERED,
    REGISTERED_GEOFENCES_EVENTS,
    REGISTERED_SITES_EVENTS,
    REGISTER_ERROR,
    UNREGISTERED,
    UNREGISTER_ERROR
}
