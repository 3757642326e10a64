/*
 * Dialog listener that closes the screen behind an alert: dismissing the dialog finishes the
 * activity hosting the owner's fragment, while button clicks do nothing themselves.
 */
package epic.mychart.android.library.messages;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class DismissFinishListener implements DialogHelper.DialogEventListener {
    final OrganizationLookupCallback owner;

    DismissFinishListener(OrganizationLookupCallback owner) { this.owner = owner; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.fragment.getActivity().finish();
    }

    @Override
    public void onButtonClick(DialogInterface dialogInterface, int i) { }
}
