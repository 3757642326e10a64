package com.brivitra.patientengagement.core.mychartweb;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks the user before the app hands a link to another app; the answer goes to the listener.
 */
public class ExternalJumpDialogFragment extends DialogFragment {

    public enum Action {
        LAUNCH_APP
    }

    public interface Listener {
        void onYesClicked(Action action, Uri uri, FileDownloadArgs fileDownloadArgs);

        void onNoClicked(Uri uri);
    }

    private Action mAction;
    private Uri mUri;
    private FileDownloadArgs mFileDownloadArgs;
    private Listener mListener;

    public static ExternalJumpDialogFragment newInstance(Action action, Uri uri, @Nullable FileDownloadArgs fileDownloadArgs) {
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        fragment.mAction = action;
        fragment.mUri = uri;
        fragment.mFileDownloadArgs = fileDownloadArgs;
        return fragment;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.wp_external_jump_message)
                .setPositiveButton(R.string.wp_external_jump_yes, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onYesClicked(mAction, mUri, mFileDownloadArgs);
                    }
                })
                .setNegativeButton(R.string.wp_external_jump_no, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onNoClicked(mUri);
                    }
                })
                .create();
    }
}
