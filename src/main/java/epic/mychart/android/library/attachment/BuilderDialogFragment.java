package epic.mychart.android.library.attachment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A class for providing listeners to the dialog fragment to allow for modification of the dialog
 * base on dialog actions
 */
public class BuilderDialogFragment extends DialogFragment {
    /**
     * A retained instance keeps the builder and listener across rotation; they are plain fields
     * and are not saved to the Bundle.
     */
    public BuilderDialogFragment() {
        // Retain the instance across configuration changes.
        setRetainInstance(true);
    }

    public static BuilderDialogFragment newInstance() {
        return new BuilderDialogFragment();
    }

    private DialogEventListener listener;

    public void setListener(DialogEventListener listener) {
        this.listener = listener;
    }

    //region INTERNALS

    private AlertDialog.Builder builder;

    /**
     * Set the builder to use when a dialog is created.
     */
    public void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is optional; events are still passed to the base class without one.
        if (listener != null) {
            listener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    /**
     * Create the dialog from the builder if one was set. The dialog is not
     * canceled by touches outside of it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without a builder the base DialogFragment creates a plain dialog.
        Dialog dialog = builder != null ? builder.create() : super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keep a retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            // Clearing the dismiss message stops the retained dialog from being dismissed when its
            // view is torn down on rotation.
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    //endregion

    //region LISTENER INTERFACE

    /**
     * A listener interface for hooking up to the supported dialog events.
     */
    public interface DialogEventListener {
        void onCancel(DialogInterface dialog);

        void onDismiss(DialogInterface dialog);
    }

    //endregion
}
