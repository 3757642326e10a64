/*
 * Reports a photo task's outcome to a LegacyPersonalizeFragment, setting photoTaskFailed on
 * failure before onPhotoTaskFinished, which both outcomes call.
 */
package epic.mychart.android.library.personalize;

class PhotoTaskCallback implements PhotoTask.Callback {
    final LegacyPersonalizeFragment fragment;

    PhotoTaskCallback(LegacyPersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed() {
        //Record the failure before notifying the fragment
        fragment.photoTaskFailed = true;
        fragment.onPhotoTaskFinished();
    }

    @Override
    public void onSucceeded() {
        fragment.onPhotoTaskFinished();
    }
}
