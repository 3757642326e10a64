package epic.mychart.android.library.personalize;

import epic.mychart.android.library.customobjects.FileAttachment;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.HashSet;
import java.util.List;

/**
 * The personalize screen as the legacy personalize activity hosts it: on a successful save it tells
 * the activity (and the session) which people were changed.
 */
public class LegacyPersonalizeFragment extends PersonalizeFragment {

    /**
     * Told the indexes of the people whose personalization was just saved.
     */
    public interface ChangedIndexesListener {
        void onChangedPersonIndexes(HashSet<Integer> changedIndexes);
    }

    boolean photoTaskFailed;

    public static LegacyPersonalizeFragment newInstance() {
        LegacyPersonalizeFragment fragment = new LegacyPersonalizeFragment();
        fragment.setArguments(PersonalizeFragment.newInstance(SessionUtil.getCurrentUserContext()).getArguments());
        return fragment;
    }

    /**
     * @return Whether back may leave the screen; with unsaved changes the save prompt is shown
     * instead.
     */
    boolean allowBackNavigation() {
        return !handleBackNavigation();
    }

    void applyRetrievedPhoto(FileAttachment attachment) {
        applyPhoto(null, attachment.getUri());
    }

    void onPhotoTaskFinished() {
        if (photoTaskFailed) {
            photoTaskFailed = false;
            showSaveError();
        } else {
            onSaveSucceeded();
        }
    }

    @Override
    void onSaveSucceeded() {
        HashSet<Integer> changedIndexes = new HashSet<>();
        List<PersonalPreference> changedPreferences = getChangedPreferences();
        if (changedPreferences != null) {
            for (PersonalPreference preference : changedPreferences) {
                changedIndexes.add(preferences.indexOf(preference));
            }
        }
        SessionUtil.getChangedPersonIndexes().addAll(changedIndexes);
        if (getActivity() instanceof ChangedIndexesListener) {
            ((ChangedIndexesListener) getActivity()).onChangedPersonIndexes(changedIndexes);
        }
        super.onSaveSucceeded();
    }
}
