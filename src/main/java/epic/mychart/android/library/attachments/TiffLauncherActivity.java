/*
 * Handles a deep link to a TIFF document. onCreate reads dcsId and org from the intent's query
 * parameters and closes when the ID is missing. Otherwise it shows the loading view and asks the
 * user to preview or download. TiffDialogListener then calls either openPreview or loadDocument.
 * openPreview hands the document to a generic component through a previewtiff deep link and
 * finishes. loadDocument fetches the document with a TiffLoadCallback, which saves it through
 * ActivityCleaner. When the save picker returns, handleActivityResult writes the attachment to the
 * chosen URI and finishes if finishOnDownload was set.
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

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.documentcenter.DocumentCenterService;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.RecipientListBuilder;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.NotificationBuilder;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads a TIFF document named by the deep link's query parameters and lets the user download or preview it.
 */

public class TiffLauncherActivity extends TitledMyChartActivity {
    private String documentId = "";
    /**
     * Starts empty, and onCreate does not fill it because no dcsExt parameter is read.
     * TiffLoadCallback uses it only when the loaded attachment has no extension.
     */
    String documentExtension = "";
    private String orgId = "";
    /**
     * Set by TiffDownloadCallback.onSuccess; it makes a successful write in handleActivityResult
     * finish the activity.
     */
    boolean finishOnDownload;
    /**
     * Set by TiffLoadCallback; handleActivityResult writes its content.
     */
    Attachment attachment;

    // UI Components.
    View loadingContainer;
    /**
     * This activity, assigned in onCreate. The callbacks use it for dialogs and toasts, and
     * TiffLoadCallback casts it to MyChartActivity for ActivityCleaner.
     */
    Context context;

    @Override
    public void finish() {
        super.finish();
        // Assumes onCreate has already looked up loadingContainer.
        loadingContainer.setVisibility(View.GONE);

    }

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

            for (Parameter p : extras) {
                // Names are matched case-insensitively, and a repeated name keeps its last value;
                // dcsExt is not read here.
                if ("dcsId".equalsIgnoreCase(p.getName())) {
                    documentId = p.getValue();
                    // Every space becomes '+', so 'ab cd' is used as 'ab+cd' both for loading and
                    // for the preview link.
                    documentId = documentId.replaceAll(" ", "+");
                } else if ("org".equalsIgnoreCase(p.getName())) {
                    orgId = p.getValue();
                }
            }

            // With a blank ID the activity closes before the preview or download choice below is shown.
            if (StringUtils.isNullOrWhiteSpace(documentId)) {
                finish();
                return;
            }

            // The loading view is shown before the choice dialog and stays visible behind it until
            // a callback or openPreview hides it.
            loadingContainer.setVisibility(View.VISIBLE);
            // Preview is the positive button and download the negative one, as TiffDialogListener
            // connects positive to preview and negative to download.
            DialogHelper.showChoice(this, "", getString(R.string.wp_generic_preview_or_download_document,
                            getString(R.string.wp_generic_download).toLowerCase()),
                    getString(
                            R.string.wp_generic_preview),

                    getString(
                            R.string.wp_generic_download),
                    false,
                    new TiffDialogListener(
                            this));
        }
    }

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
     * These hooks report no data loaded and no content to show; the screen's work runs in
     * onCreate, the dialog and the callbacks.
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
        // Only a successful save-attachment result is handled; a cancelled picker leaves the
        // activity open.
        if (requestCode == RecipientListBuilder.REQUEST_SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            // Without a URI, an attachment or its content, nothing is written and no message
            // appears.
            if (uri != null && attachment != null && attachment.getContent() != null) {
                try {
                    // If the URI cannot be opened for writing, the error toast appears and the
                    // activity stays open.
                    ActivityCleaner.writeToDescriptor(getContentResolver().openFileDescriptor(uri, "w"), attachment.getContent());
                    ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    NotificationBuilder.show(this, getString(R.string.app_name), getString(R.string.wp_file_download_success_message),
                            50001, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), PendingIntent.FLAG_UPDATE_CURRENT);
                    // finishOnDownload comes from TiffDownloadCallback.onSuccess.
                    if (finishOnDownload) {
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    ToastUtil.makeText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called for the download choice. The loading view is made visible before the request because
     * TiffLoadCallback shows its failure alert only while the view is VISIBLE.
     */
    final void loadDocument() {
        loadingContainer.setVisibility(View.VISIBLE);
        DocumentCenterService documentService = new DocumentCenterService();
        documentService.loadDocument(documentId, orgId, new TiffLoadCallback(this));
    }

    /**
     * Called for the preview choice. It builds a previewtiff link and places it under
     * KEY_GENERIC_LINK on a GENERIC_MO_JUMP component intent for the current patient.
     */
    final void openPreview() {
        PatientContext patientContext = SessionUtil.getCurrentPatientContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("dcsId", documentId);
        // An empty or blank orgId is left out of the link rather than sent as an empty value.
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            params.put("org", orgId);
        }
        Intent intent = SpringboardItem.GENERIC_MO_JUMP.getComponentIntent(
                context, patientContext);
        ComponentActivity.addExtra(intent, "KEY_GENERIC_LINK", DeepLinkRouter.buildLink("previewtiff", params));
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            loadingContainer.setVisibility(View.GONE);
        }
        // The preview starts before finish() closes this screen.
        startActivity(intent);
        finish();
    }

    //endregion
}
