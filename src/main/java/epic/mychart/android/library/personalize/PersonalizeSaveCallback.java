package epic.mychart.android.library.personalize;

/**
 * Passes the result of saving to the personalize screen.
 */
class PersonalizeSaveCallback implements PersonalizeApi.SaveCallback {
    final PersonalizeFragment fragment;

    PersonalizeSaveCallback(PersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.onSaveSucceeded();
    }

    @Override
    public void onFailure() {
        fragment.showSaveError();
    }
}
