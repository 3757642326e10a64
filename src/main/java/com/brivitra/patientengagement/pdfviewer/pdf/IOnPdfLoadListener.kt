package com.brivitra.patientengagement.pdfviewer.pdf

/**
 * Told whether a PDF given to the viewer could be shown.
 */
interface IOnPdfLoadListener {

    enum class PdfErrorCode {
        PASSWORD_PROTECTED,
        UNREADABLE_FILE,
    }

    fun onLoaded()

    fun onError(errorCode: PdfErrorCode)
}
