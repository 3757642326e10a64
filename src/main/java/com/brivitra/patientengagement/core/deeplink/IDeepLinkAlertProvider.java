package com.brivitra.patientengagement.core.deeplink;

import android.content.Context;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * Words the alerts shown while a deep link is opened (e.g. for another organisation); set on a
 * link as DeepLinkParam.AlertProvider.
 */
public interface IDeepLinkAlertProvider extends Serializable {

    /**
     * Words the alert that asks before a link of another organisation than the signed-in one logs
     * the user out; the listener hears the message on the main thread.
     */
    void getMismatchedOrgAlertMessage(Context context, Consumer<String> listener);
}
