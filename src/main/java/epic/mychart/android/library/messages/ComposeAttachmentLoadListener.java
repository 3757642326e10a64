/*
 * Connects an attachment source's background processing to the compose activity. The background
 * step loads the attachment into a field, and the completion step hands that field to the
 * activity. On an IOException the activity receives null instead of an attachment.
 */
package epic.mychart.android.library.messages;

import java.io.IOException;

import epic.mychart.android.library.custominterfaces.AttachmentSourceListener;
import epic.mychart.android.library.customobjects.AttachmentSource;

/*package*/ class ComposeAttachmentLoadListener implements AttachmentSourceListener {
    final ComposeActivity activity;

    final AttachmentSource attachmentSource;
    private Attachment result;

    ComposeAttachmentLoadListener(ComposeActivity activity, AttachmentSource attachmentSource) {
        this.activity = activity;
        this.attachmentSource = attachmentSource;
        this.result = null;
    }

    @Override
    public void processInBackground(AttachmentSource source) {
        // Loads from the source given at construction and ignores the callback argument.
        this.result = this.activity.loadAttachment(this.attachmentSource);
    }

    @Override
    public void onProcessingComplete(AttachmentSource source) {
        this.activity.onAttachmentLoaded(this.result);
    }

    @Override
    public void onProcessingFailed(IOException e) {
        this.activity.onAttachmentLoaded(null);
    }
}
