package epic.mychart.android.library.messages;

import android.content.DialogInterface;

/**
 * Class provided to updating the parent class's selected viewers
 */
class ViewerSelectionOkListener implements DialogInterface.OnClickListener {
    /**
     * Hands the dialog's selection to the host activity when OK is pressed.
     */
    final MessageViewersDialog fragment;
    /**
     * Default constructor
     * @param dialog The dialog this class is helping
     */
    ViewerSelectionOkListener(MessageViewersDialog dialog) {
        this.fragment = dialog;
    }
     @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get the calling activity so we can update it's information
        MessageViewersDialog.OnViewersSelectedListener activity = (MessageViewersDialog.OnViewersSelectedListener) fragment.getActivity();
        // Update the shown viewers
        activity.onViewersSelected(this.fragment.getSelectedViewers());
        // Dismiss ourselves and we're done!
        fragment.dismiss();
    }
}
