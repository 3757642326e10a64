package epic.mychart.android.library.attachment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * A dialog that offers the available attachment options.
 *
 */
public class AttachmentMenuDialogFragment extends DialogFragment {
    /** A listener for handling actions in the menu **/
    AttachmentMenuListener listener;

    /**
     * Five slots, one per real option, filled in row order. Slots past the shown rows stay None.
     */
    final AttachmentOption[] options = new AttachmentOption[] {
        AttachmentOption.None,
        AttachmentOption.None,
        AttachmentOption.None,
        AttachmentOption.None,
        AttachmentOption.None
    };

    public enum AttachmentOption {
        ImagePick,
        ImageTake,
        VideoPick,
        VideoTake,
        FilePick,
        None
    }

    public AttachmentMenuDialogFragment() {
        // Blank constructor
    }

    // ===========================
    // DialogFragment housekeeping
    // ===========================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure we implement a listener
        if (!(context instanceof AttachmentMenuListener)) {
            // Fail when attached so that a host without the listener breaks at once, rather than
            // on a later tap or cancel.
            throw new ClassCastException(context.toString()
                    + " must implement " + AttachmentMenuListener.class.getName());
        }

        // Retain the listener
        listener = (AttachmentMenuListener) context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Handle the no selection
        listener.onCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Get our parameters
        boolean canCapture = getArguments().getBoolean("canCapture", false);
        boolean allowImage = getArguments().getBoolean("allowImage", false);
        boolean allowVideo = getArguments().getBoolean("allowVideo", false);
        boolean allowFile = getArguments().getBoolean("allowFile", false);

        // Define options
        List<CharSequence> optionList = new ArrayList<>();

        // Camera option if it is available
        int counter = 0;
        // The order of these blocks sets both the row order and the options indexes. Both must
        // change together or a tap runs the wrong action.
        if (canCapture && allowImage) {
            // Set the string
            optionList.add(getString(R.string.wp_attach_addmenuphoto));

            // Update the options
            options[counter] = AttachmentOption.ImageTake;
            // Example: canCapture false with image and file allowed gives rows [choose photo,
            // choose document] and options [ImagePick, FilePick, None, None, None].
            counter ++;
        }

        // Photo picker
        if (allowImage) {
            optionList.add(getString(R.string.wp_attach_addmenuchoosephoto));
            options[counter] = AttachmentOption.ImagePick;
            counter ++;
        }

        if (canCapture && allowVideo) {
            optionList.add(getString(R.string.wp_attach_addmenuvideo));
            options[counter] = AttachmentOption.VideoTake;
            counter ++;
        }

        // Video picker
        if (allowVideo) {
            optionList.add(getString(R.string.wp_attach_addmenuchoosevideo));
            options[counter] = AttachmentOption.VideoPick;
            counter ++;
        }

        // Document picker
        if (allowFile) {
            optionList.add(getString(R.string.wp_attach_addmenuchooserdocument));
            // The counter is not increased, since this is always the last option.
            options[counter] = AttachmentOption.FilePick;
        }

        // Form options array for popup menu
        CharSequence[] optionsFlat = optionList.toArray(new CharSequence[optionList.size()]);

        // Create the dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.wp_attach_addmenutitle);

        // Configure the listener
        dialog.setItems(optionsFlat, new AttachmentMenuClickListener(this));

        // Return the dialog
        return dialog.create();
    }

    /**
     * Clear the listener on detach
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Remove listeners
        if (listener != null) {
            // Drops the host reference so a detached fragment does not keep the activity alive.
            listener = null;
        }
    }

    /**
     *  Create a new instance of the AttachmentMenuDialogFragment with the given options.
     */
    public static AttachmentMenuDialogFragment newInstance(boolean canCapture, boolean allowPhoto,
                                                           boolean allowVideo, boolean allowFile) {
        // Create the fragment
        AttachmentMenuDialogFragment fragment = new AttachmentMenuDialogFragment();

        // Update/add the bundle
        Bundle newArgs = new Bundle();
        newArgs.putBoolean("canCapture", canCapture);
        newArgs.putBoolean("allowImage", allowPhoto);
        newArgs.putBoolean("allowVideo", allowVideo);
        newArgs.putBoolean("allowFile", allowFile);

        // Set the arguments
        fragment.setArguments(newArgs);

        // Return the fragment
        return fragment;
    }

    //region listener implementation
    /**
     * A class to handle callbacks from the AttachmentMenuDialogFragment
     */
    public interface AttachmentMenuListener {
        // State functions
        PermissionUtil.PermissionState imagePickState();
        PermissionUtil.PermissionState videoTakeState();

        void onCancelled();

        PermissionUtil.PermissionState videoPickState();
        PermissionUtil.PermissionState imageTakeState();
        PermissionUtil.PermissionState filePickState();
    }
    //endregion
}
