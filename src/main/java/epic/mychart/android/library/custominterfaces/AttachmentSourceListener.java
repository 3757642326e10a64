package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.AttachmentSource;

import java.io.IOException;

/**
 * Reads a picked attachment away from the main thread and hears how that went.
 */
public interface AttachmentSourceListener {
    void processInBackground(AttachmentSource source) throws IOException;

    void onProcessingComplete(AttachmentSource source);

    void onProcessingFailed(IOException e);
}
