/*
 * Reacts to ActivityCleaner's save of a loaded TIFF attachment for TiffLauncherActivity, reaching
 * the activity through the owning TiffLoadCallback.
 */
package epic.mychart.android.library.attachments;

import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.ViewTextUtil;

class TiffDownloadCallback implements ActivityCleaner.SaveListener {
    final TiffLoadCallback owner;
    final Attachment attachment;

    TiffDownloadCallback(TiffLoadCallback owner, Attachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void onFinished() {
        // Closes the activity without checking finishOnDownload.
        owner.activity.finish();
    }

    @Override
    public void onFailure() {
        // A failure only shows a toast; the activity stays open unless onFinished is also called.
        ToastUtil.makeText(owner.activity.context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        ViewTextUtil.recordDownload(attachment.getMimeType());
        // Marks the activity to finish once its save-picker result has been written in
        // handleActivityResult.
        owner.activity.finishOnDownload = true;
    }
}
