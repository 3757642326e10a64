/*
 * Embeds a PdfViewerFragment in Compose by inflating a fragment container layout, then sets up
 * that fragment in the update pass: it installs a load listener that forwards errors to onError,
 * disables the snackbar and reloads the given Uri. The fragment reference is kept in remembered
 * state, so a separate effect, restarted whenever the configuration object changes, can ask it to
 * refresh on orientation changes.
 */
package com.brivitra.patientengagement.core.file.pdf

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidViewBinding
import com.brivitra.patientengagement.core.databinding.WpPdfFragmentContainerViewBinding
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener

@Composable
fun PDFView(pdfUri: Uri,
            onError: ((IOnPdfLoadListener.PdfErrorCode) -> Unit) = { }) {
    val configuration = LocalConfiguration.current
    // Stays null until the first update pass runs, so an orientation change before then refreshes
    // nothing.
    var pdfFragment by remember { mutableStateOf<PdfViewerFragment?>(null) }

    LaunchedEffect(configuration) {
        snapshotFlow { configuration.orientation }.collect { _ ->
            // Refresh the view so the PDF is laid out for the current orientation
            pdfFragment?.refreshView()
        }
    }

    // The update block may run more than once, and each run replaces the listener and reloads
    // pdfUri.
    AndroidViewBinding(
        factory = WpPdfFragmentContainerViewBinding::inflate,
        modifier = Modifier.background(Color.White),
        update = {
            val fragment = fragmentContainerView.getFragment<PdfViewerFragment>()

            // The listener is set before loading starts
            fragment.setOnPdfLoadListener(object : IOnPdfLoadListener {
                // A successful load needs no action here.
                override fun onLoaded() {}

                override fun onError(errorCode: IOnPdfLoadListener.PdfErrorCode) {
                    // Propagate load errors back to the caller
                    onError(errorCode)
                }
            })

            fragment.disableSnackbar()

            fragment.reloadPdfFile(pdfUri)

            // Keep reference to fragment for later when configuration changes
            pdfFragment = fragment
        }
    )
}
