/*
 * Inflates the viewer layout and, when the arguments carry a non-empty "pdfFile" value, loads that
 * file into the PDFView. When the fragment is detached, it notifies the registered
 * CancelledPdfViewListener, if there is one.
 */
package com.evmetia.medinav3.ui.pdf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.pdfview.PDFView;

/**
 * Fragment displaying the pdf file passed in the "pdfFile" argument
 */
public class PdfViewerFragment extends BaseAppFragment {
    private CancelledPdfViewListener mCancelledPdfViewListener;
    private String                   mPdfUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);

        if (getArguments() != null) {
            // When arguments are present, this replaces any value given through setPdfUrl. A null
            // or empty value leaves the view without a document.
            mPdfUrl = getArguments().getString("pdfFile");
            if (!TextUtils.isEmpty(mPdfUrl)) {
                PDFView pdfView = root.findViewById(R.id.mainPdfView);
                // The value is passed to fromFile, so it must be a local file path even though the
                // field is named as a URL.
                pdfView.fromFile(mPdfUrl).show();
            }
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This fires on every detach, whatever the cause.
        if (mCancelledPdfViewListener != null) {
            mCancelledPdfViewListener.onCancelled();
        }
    }

    public void setPdfUrl(String pdfUrl) {
        mPdfUrl = pdfUrl;
    }

    public void setCancelledWebViewListener(CancelledPdfViewListener listener) {
        mCancelledPdfViewListener = listener;
    }

    public interface CancelledPdfViewListener {

        void onCancelled();
    }
}
