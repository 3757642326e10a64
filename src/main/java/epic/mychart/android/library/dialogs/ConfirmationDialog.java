package epic.mychart.android.library.dialogs;

import android.content.DialogInterface;

/**
 * A dialog asking the user to confirm an action.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    /**
     * Hears whether the user confirmed (positive) or declined (negative), and the dismissal.
     */
    public interface Listener {
        void onPositive(DialogInterface dialog, int which);

        void onNegative(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }
}
