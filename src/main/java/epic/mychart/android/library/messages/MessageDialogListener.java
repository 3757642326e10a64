/*
 * Connects a confirmation dialog to a message action. Confirming runs the action on the stored
 * message through MessageListContract, declining reports onError with null to the same callback,
 * and dismissing does nothing.
 */
package epic.mychart.android.library.messages;

import android.content.DialogInterface;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.dialogs.ConfirmationDialog;

final class MessageDialogListener implements ConfirmationDialog.Listener {
    final Message message;
    final MessageListContract.MessageActionListener callback;

    /**
     * Listens for interaction with a dialog confirming a message action
     */
    MessageDialogListener(Message m, MessageListContract.MessageActionListener c) {
        message = m;
        callback = c;
    }

    @Override
    public void onNegative(DialogInterface dialog, int which) {
        // A decline reaches the listener as onError with a null error, so that listener's error
        // handling must accept null.
        callback.onError((ErrorResult) null);
    }

    @Override
    public void onPositive(DialogInterface dialog, int which) {
        MessageListContract.performAction(message, callback);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
