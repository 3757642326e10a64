/*
 * Receives the document load result for TiffLauncherActivity. On success it stores the attachment
 * on the activity, fills a missing extension from documentExtension, prepares the attachment and
 * hides the loading view. It then passes the name, extension and bytes to
 * ActivityCleaner.saveAttachment with a TiffDownloadCallback. On failure it shows an alert, closed
 * through TiffErrorDialogListener, only while the loading view is still visible.
 */
package epic.mychart.android.library.attachments;

import android.view.View;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.documentcenter.DocumentCenterService;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

class TiffLoadCallback implements DocumentCenterService.DocumentLoadListener {

    final TiffLauncherActivity activity;

    TiffLoadCallback(TiffLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDocumentLoaded(final Attachment attachment) {
        activity.attachment = attachment;
        if (StringUtil.isNullOrEmpty(attachment.getExtension()) && !StringUtil.isNullOrEmpty(activity.documentExtension)) {
            attachment.setExtension(activity.documentExtension);
        }
        attachment.prepare(activity.getApplicationContext());

        if (activity.loadingContainer.getVisibility() == View.VISIBLE) {
            activity.loadingContainer.setVisibility(View.GONE);
        }
        // Saving starts even when the loading view was already hidden. The cast relies on context
        // being the TiffLauncherActivity itself, as assigned in onCreate.
        ActivityCleaner.saveAttachment((MyChartActivity)activity.context, attachment.getFileName(), attachment.getExtension(), attachment.getContent(), new TiffDownloadCallback(this, attachment));
    }

    @Override
    public void onDocumentLoadFailed(WebServiceFailedException exception) {
        if (activity.loadingContainer.getVisibility() == View.VISIBLE) {
            DialogHelper.showAlert(activity.context, null, activity.getString(R.string.wp_document_center_load_Failed, SessionUtil.getOrganizationName()),
                    activity.getString(R.string.wp_generic_ok), new TiffErrorDialogListener(this));
            activity.loadingContainer.setVisibility(View.GONE);
        }
    }
}
