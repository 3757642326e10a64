/*
 * Loads a generated document by its DCS ID and shows it as a PDF inside this fragment. It shows a
 * loading view while it works. The arguments read in onCreate drive a request in onCreateView, and
 * that request returns either inline bytes or a blob resource ticket, which needs a second fetch.
 * Once the bytes arrive, onDataLoaded stores them and puts a child PdfFragment in place. Failures
 * go to the loader handler, or to a toast and back navigation when there is no handler. The same
 * stored bytes back the optional save menu item, which writes them through an activity result
 * launcher and records an audit entry when the download succeeds.
 */
package com.brivitra.patientengagement.core.pdfviewer

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.models.Attachment
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener
import java.io.FileNotFoundException

class PEPdfLoaderFragment : Fragment(), IOnDownloadFileListener,
    IRemoteOrganizationSupport {

    private var _loaderHandler: IPDFLoaderHandler? = null
    private var _patientContext: PatientContext? = null
    /**
     * The empty-string defaults last only until onCreate, which replaces them with the argument
     * values, and those may be null.
     */
    private var _dcsID: String? = ""
    private var _orgID: String? = ""
    private var _documentTitle: String? = ""
    private var _activityTitle: String? = ""
    /**
     * Set in onCreate and passed to the document request so that it can tell an external
     * organization's document from a local one.
     */
    private var _isExternal: Boolean = false
    private var _loadingView: View? = null
    private var _pdfFragment: PdfFragment? = null
    /**
     * Document bytes shared by display and save; they stay null until a fetch completes, and
     * downloadFile does nothing while they are null.
     */
    private var _data: ByteArray? = null
    private var _attachment: Attachment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT)
        _dcsID = requireArguments().getString(KEY_DCS_ID)
        _orgID = requireArguments().getString(KEY_ORG_ID)
        // A null, empty or blank org ID such as "  " gives false; any non-blank ID gives true.
        _isExternal = !StringUtils.isNullOrWhiteSpace(_orgID)
        _documentTitle = requireArguments().getString(KEY_DOCUMENT_TITLE)
        _activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE)
        // The safe cast turns a missing or wrong-typed value into a null handler, so handleError
        // falls back to its toast path.
        _loaderHandler = requireArguments().getSerializable(KEY_LOADER_HANDLER) as? IPDFLoaderHandler
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.pdf_loader_fragment, container, false)
        _loadingView = v.findViewById(R.id.wp_avs_pdf_fragment_loadingview)
        _loadingView?.visibility = View.VISIBLE
        // This lets onCreateOptionsMenu add the save item.
        setHasOptionsMenu(true)

        // The request starts each time the view is created, and its listeners write back into this
        // fragment's fields.
        GeneratedAttachmentWebServiceAPI.getApi()
            .requestDocument(_patientContext, _dcsID, _orgID, _isExternal, true, true)
            .setCompleteListener { (attachment) ->
                _attachment = attachment
                // Inline bytes are used directly and skip the blob fetch.
                val bytesISCreatedWith = attachment.data
                if (bytesISCreatedWith != null) {
                    _data = bytesISCreatedWith
                    onDataLoaded()
                } else {
                    // Without inline data, fetch the document content through its blob resource ticket
                    val blobResourceTicket = attachment.blobResourceTicket
                    // When the attachment has neither data nor a ticket, no further call is made
                    // and the error is handled instead.
                    if (blobResourceTicket == null) {
                        handleError()
                    }
                    blobResourceTicket?.let { ticket ->
                        GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(_patientContext, ticket, _orgID)
                            .setCompleteListener { bytes ->
                                _data = bytes
                                // _attachment was already set by the outer listener, so
                                // onDataLoaded finds both values present here.
                                onDataLoaded()
                            }
                            .setErrorListener { handleError() }
                            .run()
                    }
                }
            }
            .setErrorListener { handleError() }
            .run()

        return v
    }

    /**
     * Forwards the change to the child viewer only after it has been created.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        _pdfFragment?.onRetainedConfigurationChange()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The save item appears only when the MyChartRef component API is registered; the findItem
        // check stops a second copy being inflated when the menu already holds one.
        if (ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) != null &&
            menu.findItem(R.id.wp_save_menu_item) == null
        ) {
            inflater.inflate(R.menu.pdf_loader_save_menu_option, menu)
            val theme = ContextProvider.getThemeForCurrentOrganization()
            UiUtil.applyThemeToMenuItems(context, menu, theme)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Uses the same guard as the menu, so the save item is handled only while that component
        // API exists.
        return if (ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) != null &&
            item.itemId == R.id.wp_save_menu_item
        ) {
            downloadFile()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun onDataLoaded() {
        // The loading view is hidden before the null checks, so it disappears even when the method
        // returns early.
        _loadingView?.visibility = View.GONE
        val attachment = _attachment ?: return
        val data = _data ?: return

        _loaderHandler?.handleAudit(_patientContext, attachment.dcsID)
        val title = pdfActivityTitle()
        try {
            // If creating or committing the child fails, the catch hands off to the loader
            // handler; with no handler, the exception is swallowed.
            _pdfFragment = PdfFragment.newInstance(requireContext(), data, title, true)
            childFragmentManager.beginTransaction()
                .replace(R.id.wp_pdf_loader_fragment, _pdfFragment!!)
                .commit()
            _loaderHandler?.afterDataLoaded(_patientContext, requireContext())
        } catch (e: Exception) {
            _loaderHandler?.handleError(activity, componentHost)
        }
    }

    /**
     * A non-blank override title wins; for example, an override of " " falls through to
     * documentTitle.
     */
    private fun pdfActivityTitle(): String? {
        return if (!StringUtils.isNullOrWhiteSpace(_activityTitle)) _activityTitle else documentTitle
    }

    /**
     * Resolves in order: the title from the arguments, then a non-blank attachment label, then
     * null.
     */
    private val documentTitle: String?
        get() {
            if (!StringUtils.isNullOrWhiteSpace(_documentTitle)) {
                return _documentTitle
            }
            val attachment = _attachment
            return if (attachment != null && !StringUtils.isNullOrWhiteSpace(attachment.label)) {
                attachment.label
            } else null
        }

    /**
     * With no handler, it shows a generic server error toast and then triggers back navigation to
     * leave the screen.
     */
    private fun handleError() {
        if (_loaderHandler != null) {
            _loaderHandler?.handleError(activity, componentHost)
        } else {
            activity?.let {
                Toast.makeText(it, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
                it.onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the fragment starts, which the
     * Activity Result API requires. It writes only on RESULT_OK with a returned URI, an attached
     * activity and loaded bytes. The URI is opened in "w" mode, and a FileNotFoundException
     * becomes a failure toast.
     */
    private val _downloadFileResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { uri ->
                    activity?.let { activity ->
                        _data?.let { data ->
                            try {
                                FileUtil.writeDataToFile(
                                    activity.applicationContext.contentResolver.openFileDescriptor(
                                        uri,
                                        "w",
                                    ),
                                    data,
                                )
                                ToastUtil.makeText(activity, R.string.wp_file_download_saved, Toast.LENGTH_SHORT).show()
                            } catch (e: FileNotFoundException) {
                                ToastUtil.makeText(activity, R.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }

    /**
     * Declining the prompt needs no action here.
     */
    override fun onNoClicked() {}

    override fun supportsH2GLaunchContext(): Boolean {
        return true
    }

    /**
     * It does nothing until the activity, the attachment and the bytes are all present. It passes
     * "pdf" as the file type and this fragment as listener, so onSuccess or onFailure reports the
     * outcome.
     */
    private fun downloadFile() {
        val activity = activity
        if (activity != null && _attachment != null && _data != null) {
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
                ?.tryDownloadFileWithPermissionCheck(
                    activity,
                    _downloadFileResultLauncher,
                    documentTitle,
                    "pdf",
                    _data!!,
                    false,
                    this,
                )
        }
    }

    /**
     * The download audit entry is written only when a DCS ID is known, and it carries that ID as
     * the "DCS" mnemonic.
     */
    override fun onSuccess() {
        if (!StringUtils.isNullOrEmpty(_dcsID)) {
            val event = AuditUtil.createEntry(AuditUtil.E1MEntryType.DOCUMENT_DETAILS_DOWNLOADED)
            event.addMnemonic("DCS", _dcsID)
            AuditUtil.writeEntryToE1M(event)
        }
    }

    override fun onFailure() {
        ToastUtil.makeText(activity, R.string.wp_file_download_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * A parent fragment that implements IComponentHost is preferred over the activity; null when
     * neither implements it.
     */
    private val componentHost: IComponentHost?
        get() {
            if (parentFragment is IComponentHost) {
                return parentFragment as IComponentHost?
            }
            return if (activity is IComponentHost) {
                activity as IComponentHost?
            } else null
        }

    companion object {
        private const val KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE"
        private const val KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE"
        private const val KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT"
        private const val KEY_ORG_ID = "KEY_ORG_ID"
        private const val KEY_DCS_ID = "KEY_DCS_ID"
        private const val KEY_LOADER_HANDLER = "KEY_LOADER_HANDLER"

        /**
         * Builds the argument bundle that onCreate reads. overrideTitle is stored under the
         * activity title key. The handler goes in through putSerializable, so any handler passed
         * here must be serializable.
         */
        @JvmStatic
        fun newInstance(
            patientContext: PatientContext?,
            dcsID: String,
            orgID: String?,
            loaderHandler: IPDFLoaderHandler,
            documentTitle: String,
            overrideTitle: String?,
        ): PEPdfLoaderFragment {
            val bundle = Bundle()
            bundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext)
            bundle.putString(KEY_DCS_ID, dcsID)
            bundle.putString(KEY_ORG_ID, orgID)
            bundle.putString(KEY_DOCUMENT_TITLE, documentTitle)
            bundle.putString(KEY_ACTIVITY_TITLE, overrideTitle)
            bundle.putSerializable(KEY_LOADER_HANDLER, loaderHandler)

            val fragment = PEPdfLoaderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
