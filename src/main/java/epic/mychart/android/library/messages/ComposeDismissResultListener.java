package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Handles the result of an accidental or explicit dialog exit
 */
class ComposeDismissResultListener implements DialogHelper.DialogEventListener{
    /**
     * Marks the result so the message screen disables reply when compose is dismissed.
     */
    final ComposeActivity activity;

    /**
     * Default constructor
     * @param activity The activity we must communicate with
     */
    ComposeDismissResultListener(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Send message data back so the message activity knows if it should still reply to the same thread
        Intent resultData = new Intent();
        // The extra key must match what the message screen reads.
        resultData.putExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true);
        this.activity.setResult(Activity.RESULT_CANCELED, resultData);
    }

    @Override
    public void onButtonClick(DialogInterface dialog, int buttonTag) {}
}
