package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface defining the functionality for the application's own message screens.
 */
@Keep
public interface INativeMessagesComponentAPI extends IComponentAPI {

    /**
     * @return An Intent for composing a medical advice message to the provider, or null when the
     * patient may not send one.
     */
    Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context,
                                          IMessagesComponentAPI.IMessageProvider messageProvider);
}
