package epic.mychart.android.library.messages;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Used for proper dismissal of the dialog
 */
class MessageSentDismissListener implements DialogHelper.DialogEventListener{
    /**
     * After a successful send, tells the list to refresh and closes compose.
     */
    final SendMessageCallback owner;

    /**
     * Default constructor
     * @param owner The owner needing to finish
     */
    MessageSentDismissListener(SendMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Inform the message list that it should refresh
        LocalBroadcastManager.getInstance(this.owner.activity).sendBroadcast(new Intent("epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT"));
        // Finish
        this.owner.activity.finish();
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int buttonTag) {}
}
