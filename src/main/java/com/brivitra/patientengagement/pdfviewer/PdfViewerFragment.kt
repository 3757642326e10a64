package com.brivitra.patientengagement.pdfviewer

import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener
import com.google.android.material.snackbar.Snackbar
import com.pdfview.PDFView
import java.io.File
import java.io.IOException

/**
 * Shows the PDF at a Uri: the file is copied into the cache and its pages are drawn one below the
 * other. A file that cannot be shown is reported to the load listener and, unless disabled, in a
 * snackbar.
 */
class PdfViewerFragment : Fragment() {

    private var _pdfView: PDFView? = null
    private var _pdfUri: Uri? = null
    private var _pdfFile: File? = null
    private var _listener: IOnPdfLoadListener? = null
    private var _showsSnackbar = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        PDFView(inflater.context).also { _pdfView = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _pdfUri?.let { reloadPdfFile(it) }
    }

    override fun onDestroyView() {
        _pdfView = null
        super.onDestroyView()
    }

    fun setOnPdfLoadListener(listener: IOnPdfLoadListener) {
        _listener = listener
    }

    fun disableSnackbar() {
        _showsSnackbar = false
    }

    /**
     * Loads the file at the Uri; before the view exists it is loaded once the view is created.
     */
    fun reloadPdfFile(uri: Uri) {
        _pdfUri = uri
        val pdfView = _pdfView ?: return
        val file = File(requireContext().cacheDir, "pdfviewer.pdf")
        val errorCode = try {
            requireContext().contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: throw IOException("No content at $uri")
            // Opening the document tells a locked or damaged file from one that can be drawn.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { PdfRenderer(it).close() }
            null
        } catch (e: SecurityException) {
            IOnPdfLoadListener.PdfErrorCode.PASSWORD_PROTECTED
        } catch (e: IOException) {
            IOnPdfLoadListener.PdfErrorCode.UNREADABLE_FILE
        }
        if (errorCode != null) {
            _pdfFile = null
            pdfView.removeAllViews()
            if (_showsSnackbar) {
                Snackbar.make(pdfView, R.string.docs_pdf_cannot_be_displayed, Snackbar.LENGTH_LONG).show()
            }
            _listener?.onError(errorCode)
            return
        }
        _pdfFile = file
        pdfView.fromFile(file.path).show()
        _listener?.onLoaded()
    }

    /**
     * Draws the pages again, for example at the width of a new orientation.
     */
    fun refreshView() {
        val file = _pdfFile ?: return
        _pdfView?.fromFile(file.path)?.show()
    }
}
