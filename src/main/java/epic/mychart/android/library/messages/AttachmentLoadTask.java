/*
 * Loads one attachment off the main thread by asking the compose activity to load it. The task
 * then passes the result back to that activity on the UI thread.
 */
package epic.mychart.android.library.messages;

import android.os.AsyncTask;

import epic.mychart.android.library.customobjects.AttachmentSource;

/*package*/ class AttachmentLoadTask extends AsyncTask<AttachmentSource, Integer, Attachment> {
    final ComposeActivity activity;

    AttachmentLoadTask(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Attachment doInBackground(AttachmentSource... params) {
        return this.activity.loadAttachment(params[0]);
    }

    @Override
    protected void onPostExecute(Attachment loaded) {
        this.activity.onAttachmentLoaded(loaded);
    }
}
