package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * A listener to be notified when an error occurs while calling the Save Preferences call.
 */
final class SavePreferencesErrorListener implements OnWebServiceErrorListener {
    final PersonalizeApi.SaveCallback callback;

    SavePreferencesErrorListener(PersonalizeApi.SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // Every transport error is reported to the callback as a plain failure.
        callback.onFailure();
    }
}
