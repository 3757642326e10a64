package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.FileAttachment;

import java.io.IOException;

/**
 * Told how retrieving a photo goes: while it loads, when it is ready, or when it failed.
 */
public interface PhotoRetrievalCallback {
    void onPhotoLoading(FileAttachment attachment);

    void onPhotoReady(FileAttachment attachment);

    void onPhotoError(IOException e);
}
