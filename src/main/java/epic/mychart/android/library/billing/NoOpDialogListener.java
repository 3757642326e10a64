package epic.mychart.android.library.billing;

import android.content.DialogInterface;

/**
 * Click listener for dialogs where no clicks need to be handled
 */
class NoOpDialogListener implements DialogInterface.OnClickListener{
    /**
     * Holds the activity only to match the other dialog listeners; onClick does nothing, so the
     * dialog simply closes.
     */
    final BillPaymentActivity activity;
    NoOpDialogListener(BillPaymentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
