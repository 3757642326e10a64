package com.brivitra.patientengagement.core.pushnotifications;

/**
 * Told whether turning on detailed push notifications was saved.
 */
public interface IEnableDetailedPushCallback {

    void onSuccess();

    void onFailure();
}
