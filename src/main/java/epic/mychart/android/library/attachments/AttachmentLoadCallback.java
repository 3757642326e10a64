/*
 * Receives the document load result for AttachmentLauncherActivity and reads and writes that
 * activity's fields directly. On success it fills a missing extension from the deep link and
 * prepares the attachment. If the loading view is still visible, it also records the view and
 * starts the save-or-open flow. On failure it shows an alert whose answer or dismissal closes the
 * activity. Both paths hide the loading view and skip their UI work when it is already hidden, so
 * a result arriving after finish() has hidden it shows nothing.
 */
package epic.mychart.android.library.attachments;

import android.view.View;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.documentcenter.DocumentCenterService;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.RecipientListBuilder;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

class AttachmentLoadCallback implements DocumentCenterService.DocumentLoadListener {

    final AttachmentLauncherActivity activity;

    AttachmentLoadCallback(AttachmentLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDocumentLoaded(final Attachment attachment) {
        activity.attachment = attachment;
        // The deep-link extension is only a fallback; an extension supplied with the document is
        // kept.
        if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(activity.documentExtension)) {
            attachment.setExtension(activity.documentExtension);
        }
        attachment.prepare(activity.getApplicationContext());

        if (activity.loadingContainer.getVisibility() == View.VISIBLE) {
            ViewTextUtil.recordView(attachment.getMimeType());

            // Finish right away unless the document is being saved.
            RecipientListBuilder.launch(attachment, activity.context, confirmed -> {
                // A confirmed save keeps the activity open until handleActivityResult has written
                // the file; declining closes it at once.
                if (confirmed) {
                    activity.finishOnDownload = true;
                } else {
                    activity.finish();
                }
            });

            activity.loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDocumentLoadFailed(WebServiceFailedException exception) {
        if (activity.loadingContainer.getVisibility() == View.VISIBLE) {
            DialogHelper.showAlert(activity.context, null, activity.getString(R.string.wp_document_center_load_Failed, SessionUtil.getOrganizationName()),
                    activity.getString(R.string.wp_generic_ok), new AttachmentDialogListener(this));

            activity.loadingContainer.setVisibility(View.GONE);
        }
    }
}
