/*
 * Passes photo retrieval results to a LegacyPersonalizeFragment. A ready attachment goes to
 * applyRetrievedPhoto, an IO error shows a short toast through the fragment's context, and the
 * loading notice is ignored.
 */
package epic.mychart.android.library.personalize;

import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.PhotoRetrievalCallback;
import epic.mychart.android.library.customobjects.FileAttachment;

import java.io.IOException;

/**
 * Listener for handling the result of retrieving a photo.
 */
class PhotoRetrievalListener implements PhotoRetrievalCallback {
    final LegacyPersonalizeFragment fragment;

    PhotoRetrievalListener(LegacyPersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPhotoLoading(FileAttachment attachment) {
        /* do nothing */
    }

    @Override
    public void onPhotoReady(FileAttachment attachment) {
        fragment.applyRetrievedPhoto(attachment);
    }

    @Override
    public void onPhotoError(IOException e) {
        // The exception's details are not shown; the toast text is fixed.
        Toast.makeText(fragment.getContext(), R.string.wp_main_toast_couldntretrieveimage, Toast.LENGTH_SHORT).show();
    }
}
