/*
 * Handles the activity's unsaved-changes logout prompt. The positive button calls logout on the
 * activity, while the negative button and dismissal change nothing, leaving the user on the
 * screen.
 */
package epic.mychart.android.library.personalize;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class UnsavedChangesListener implements DialogHelper.DialogActionListener {
    final LegacyPersonalizeActivity activity;

    UnsavedChangesListener(LegacyPersonalizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        activity.logout();
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        //Nothing
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //Nothing
    }
}
