package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the dialog of an AlertDialog.Builder that the caller set up, so that it survives being
 * shown through the fragment manager.
 */
public class AlertDialogFragment extends DialogFragment {

    private AlertDialog.Builder mBuilder;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public void setBuilder(AlertDialog.Builder builder) {
        mBuilder = builder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Recreated without its builder: nothing left to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.create();
    }
}
