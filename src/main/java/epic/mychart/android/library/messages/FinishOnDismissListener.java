package epic.mychart.android.library.messages;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Finishes the activity on dismissal of the dialog
 */
class FinishOnDismissListener implements DialogHelper.DialogEventListener{
    /**
     * Closes the host activity once the load error dialog goes away.
     */
    final MessageListLoadListener owner;

    /**
     * Default constructor
     * @param owner The owner that must communicate with the activity finish
     */
    FinishOnDismissListener(MessageListLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reaches through the load listener to its fragment; assumes the fragment is still
        // attached.
        this.owner.owner.getActivity().finish();
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int buttonTag) {}
}
