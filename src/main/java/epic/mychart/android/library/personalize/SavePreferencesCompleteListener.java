/*
 * Turns a finished save call into a SaveCallback result. Only a non-null PersonalizeResponse whose
 * Success flag is true counts as success. A null response or a false flag reports failure.
 */
package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

/**
 * A listener to be notified when the Save Preferences call completes successfully.
 */
final class SavePreferencesCompleteListener implements OnWebServiceCompleteListener {
    final PersonalizeApi.SaveCallback callback;

    SavePreferencesCompleteListener(PersonalizeApi.SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWebServiceComplete(Object data) {
        PersonalizeResponse personalizeResponse = (PersonalizeResponse) data;
        // A call that completed without a parsed body still counts as a failed save.
        if (personalizeResponse == null) {
            callback.onFailure();
        }
        else if (personalizeResponse.isSuccess()) {
            callback.onSuccess();
        }
        else {
            callback.onFailure();
        }
    }
}
