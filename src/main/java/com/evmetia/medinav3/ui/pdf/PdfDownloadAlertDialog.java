/*
 * Shows a dialog holding a progress bar, inflated from the layout that getDialogLayout returns, on
 * a transparent window that a touch outside does not close. Callers drive the bar through
 * setProgressValue, which works only after onCreateView has run, since that is where mProgressBar
 * is set.
 */
package com.evmetia.medinav3.ui.pdf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.evmetia.medinav3.R;

/**
 * Modal dialog displayed during download of pdf
 */
public class PdfDownloadAlertDialog extends DialogFragment {
    /**
     * Kept across onCreateView calls, so the dialog reuses one inflated view instead of inflating
     * again.
     */
    protected View view;
    private ProgressBar mProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Drops the dialog title bar and applies the platform Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Standard fragment on create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (view == null) {
            view = inflater.inflate(getDialogLayout(), container, false);
        }

        Dialog dialog = getDialog();
        // A touch outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        setDialogBackgroundDrawable(dialog);

        // The layout must contain a view with this id, or the progress updates will fail.
        mProgressBar = view.findViewById(R.id.pdf_downloading_progress);

        return view;
    }

    public void setProgressValue(int progress) {
        mProgressBar.setProgress(progress);
    }


    /**
     * Does a minor bit of styling to make the back of the dialog window transparent.
     *
     * @param dialog the dialog whose window is styled
     */
    protected void setDialogBackgroundDrawable(Dialog dialog)
    {
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null){
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Subclasses can return another layout here; it still needs the pdf_downloading_progress view.
     */
    protected int getDialogLayout() {
        return R.layout.dialog_pdf_download;
    }
}
