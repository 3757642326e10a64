/*
 * Opens a document from a deep link. onCreate reads the dcsId, dcsExt and org query parameters
 * from the intent and closes at once when the ID is missing. Otherwise it shows the loading view
 * and asks DocumentCenterService to load the document with an AttachmentLoadCallback. That
 * callback stores the attachment on this activity and sets finishOnDownload when the user confirms
 * saving. When the save picker returns, handleActivityResult writes the attachment bytes to the
 * chosen URI, reports success by toast and notification, and finishes if finishOnDownload is set.
 */
package epic.mychart.android.library.attachments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.documentcenter.DocumentCenterService;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.RecipientListBuilder;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.NotificationBuilder;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Loads the document named by the deep link's query parameters and launches it.
 * Closes itself once the document has been saved.
 */

public class AttachmentLauncherActivity extends TitledMyChartActivity {

    //region Member Variables
    private String documentId = "";
    /**
     * Extension taken from the deep link. AttachmentLoadCallback uses it only when the loaded
     * attachment has no extension of its own.
     */
    String documentExtension = "";
    private String orgId = "";
    /**
     * Set by AttachmentLoadCallback when the user confirms saving; it makes a successful write in
     * handleActivityResult finish the activity.
     */
    boolean finishOnDownload;
    /**
     * Document delivered by AttachmentLoadCallback. handleActivityResult writes its content and
     * does nothing while it is null.
     */
    Attachment attachment;

    // UI Components.
    View loadingContainer;
    /**
     * Set to this activity in onCreate and used by the callbacks for dialogs and the save flow. It
     * stays null if the intent is null.
     */
    Context context;
    //endregion

    @Override
    public void finish() {
        super.finish();
        // The null check lets finish run even when loadingContainer was never looked up.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    //region Initializers
    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize view.
        setContentView(R.layout.wp_loading_dialog);
        // Runs after super.onCreate, so this loading layout replaces any content view the base
        // class set.
        loadingContainer = findViewById(R.id.Loading_Container);

        TextView loadingMessage = findViewById(R.id.wp_loading_message);
        loadingMessage.setText(R.string.wp_document_loading_title);

        //Parse the deep link.
        if (getIntent() != null) {
            context = this;
            ArrayList<Parameter> extras = getIntent().getParcelableArrayListExtra("queryparameters");

            if (extras == null) {
                finish();
                return;
            }

            // Names are matched case-insensitively, and a repeated name keeps its last value.
            for (Parameter p : extras) {

                if ("dcsId".equalsIgnoreCase(p.getName())) {
                    documentId = p.getValue();
                    // Every space becomes '+', so an ID that arrives as 'ab cd' is requested as
                    // 'ab+cd'.
                    documentId = documentId.replaceAll(" ", "+");
                } else if ("dcsExt".equalsIgnoreCase(p.getName())) {
                    documentExtension = p.getValue();
                } else if ("org".equalsIgnoreCase(p.getName())) {
                    orgId = p.getValue();
                }
            }

            // Without a document ID there is nothing to load, so the activity closes at once.
            if (StringUtils.isNullOrWhiteSpace(documentId)) {
                finish();
                return;
            }

            // The loading view must be visible before the request starts, because
            // AttachmentLoadCallback acts only while it is VISIBLE.
            loadingContainer.setVisibility(View.VISIBLE);
            DocumentCenterService documentService = new DocumentCenterService();
            // orgId is still an empty string when the link had no org parameter.
            documentService.loadDocument(documentId, orgId, new AttachmentLoadCallback(this));
        }
    }
    //endregion

    //region Protected Methods
    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected boolean restoreRetainedState(Object data) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * These hooks report no data loaded and no content to show; the screen's work happens only in
     * onCreate and the callbacks.
     */
    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean canShowContent() {
        return false;
    }

    @Override
    protected void initializeContent() {
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only a successful return from the save-attachment request is handled here; a cancelled
        // picker leaves the activity open.
        if (requestCode == RecipientListBuilder.REQUEST_SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            // Nothing is written and no message appears when the picker returned no URI or the
            // attachment or its content is missing.
            if (uri != null && attachment != null && attachment.getContent() != null) {
                try {
                    // The URI is opened in write mode. A FileNotFoundException from opening it
                    // shows the error toast and keeps the activity open.
                    ActivityCleaner.writeToDescriptor(getContentResolver().openFileDescriptor(uri, "w"), attachment.getContent());
                    ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    // The notification carries an ACTION_VIEW_DOWNLOADS intent pointing at the
                    // system downloads view.
                    NotificationBuilder.show(this, getString(R.string.app_name), getString(R.string.wp_file_download_success_message),
                            50001, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), PendingIntent.FLAG_UPDATE_CURRENT);
                    // finishOnDownload is true only after the save was confirmed in
                    // AttachmentLoadCallback.
                    if (finishOnDownload) {
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //endregion
}
