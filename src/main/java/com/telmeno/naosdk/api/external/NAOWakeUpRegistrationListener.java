package com.telmeno.naosdk.api.external;

/** Told how a wake-up registration went. */
public interface NAOWakeUpRegistrationListener {
    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
