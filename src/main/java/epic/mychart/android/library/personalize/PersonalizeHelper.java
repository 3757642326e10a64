package epic.mychart.android.library.personalize;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves personal preferences for callers outside the personalize screen.
 */
public class PersonalizeHelper {
    public static final PersonalizeHelper instance = new PersonalizeHelper();

    /**
     * Notified of whether the save succeeded.
     */
    public interface PreferencesUpdateCallback extends PersonalizeApi.SaveCallback {
    }

    private PersonalizeHelper() {
    }

    public void savePreferences(List<? extends PersonalPreference> preferences, PreferencesUpdateCallback callback) {
        PersonalizeApi.PersonalizeSaver.save(new ArrayList<>(preferences), callback);
    }
}
