package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.utilities.SessionUtil;

import java.util.List;

/**
 * Provides an interface to make Personalize API calls.
 */
public interface PersonalizeApi {
    /**
     * An interface to be notified of whether an attempt to save preferences succeeds or fails.
     */
    interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Helper class to save changed preferences to the server.
     */
    class PersonalizeSaver {
        /**
         * Saves the given preferences for the current user context and reports the result to the callback.
         *
         * @param preferences The preferences to save.
         * @param callback    Notified of success or failure.
         */
        public static void save(List<PersonalPreference> preferences, SaveCallback callback) {
            // Uses the session's current organization and user, not the fragment's own user
            // context.
            UserContext userContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());

            if (userContext == null) {
                // With no user context no request is made; the caller still gets onFailure.
                callback.onFailure();
                return;
            }

            PersonalizeApi personalizeApi = PersonalizeApiProvider.getApi();
            IWebService<PersonalizeResponse> saveRequest = personalizeApi.createSaveRequest(userContext, preferences);
            saveRequest.setCompleteListener(new SavePreferencesCompleteListener(callback));
            saveRequest.setErrorListener(new SavePreferencesErrorListener(callback));
            saveRequest.run();
        }

    }

    /**
     * Creates an {@link IWebService} to save a list of Personal Preferences.
     *
     * @param userContext Information about user.
     * @param preferences The list of updated preferences to save.
     * @return An API request to call SavePersonalPreferences.
     */
    IWebService<PersonalizeResponse> createSaveRequest(UserContext userContext, List<PersonalPreference> preferences);
}
