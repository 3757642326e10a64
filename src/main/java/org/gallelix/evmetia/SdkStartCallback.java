package org.gallelix.evmetia;

/**
 * Callback for SDK responses
 */
interface SdkStartCallback {

    void onSuccess();

    /**
     * Never invoked by EvmetiaPlugin.startAsync.
     */
    void onFail(int resultCode);

    void onException(Throwable ex);
}
